// Stand-in for the Umeng share SDK's UMShareAPI: no platform app (WeChat, QQ, Weibo) is reachable
// here, so every sign-in request ends in the listener's onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final int AUTHORIZE = 0, DELETE = 1, GET_INFO = 2;

	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null)
			instance = new UMShareAPI();
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onError(platform, AUTHORIZE, notInstalled(platform));
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onError(platform, DELETE, notInstalled(platform));
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onError(platform, GET_INFO, notInstalled(platform));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	static Throwable notInstalled(SHARE_MEDIA platform) {
		return new Throwable(platform + " app not installed");
	}
}
