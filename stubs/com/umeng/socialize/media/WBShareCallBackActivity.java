// Stand-in for the Umeng share SDK's WBShareCallBackActivity: the screen Weibo returns to after a
// share (WBShareActivity extends it); nothing is received here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
