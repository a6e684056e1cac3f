// Stand-in for the Umeng share SDK's UMShareAPI: no platform app (WeChat, QQ, Weibo) is reachable
// here, so every sign-in request ends in the listener's onError, unless a test has set the profile
// a signed-in platform would report (setPlatformProfile): then the requests complete with it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	private static final int AUTHORIZE = 0, DELETE = 1, GET_INFO = 2;

	private static UMShareAPI instance;
	private static final Map<SHARE_MEDIA, Map<String, String>> profiles = new EnumMap<>(SHARE_MEDIA.class);

	/** The user info (uid, name, gender, iconurl, ...) the platform reports; null: not signed in (the default). */
	public static synchronized void setPlatformProfile(SHARE_MEDIA platform, Map<String, String> profile) {
		if (profile == null) profiles.remove(platform);
		else profiles.put(platform, new HashMap<>(profile));
	}

	private static void report(SHARE_MEDIA platform, int action, UMAuthListener listener) {
		Map<String, String> profile;
		synchronized (UMShareAPI.class) {
			profile = profiles.containsKey(platform) ? new HashMap<>(profiles.get(platform)) : null;
		}
		if (profile == null) listener.onError(platform, action, notInstalled(platform));
		else listener.onComplete(platform, action, action == DELETE ? new HashMap<String, String>() : profile);
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null)
			instance = new UMShareAPI();
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		report(platform, AUTHORIZE, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		report(platform, DELETE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		report(platform, GET_INFO, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	static Throwable notInstalled(SHARE_MEDIA platform) {
		return new Throwable(platform + " app not installed");
	}
}
