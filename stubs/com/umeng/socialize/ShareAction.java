// Stand-in for the Umeng share SDK's ShareAction: open() shows a plain board of the platforms.
// Nothing is sent anywhere: a pick ends in the listener's onResult when a test has made that
// platform present (setPlatformPresent), else in onError, as no platform app is reachable here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.EnumSet;
import java.util.Set;

public class ShareAction {

	private static final Set<SHARE_MEDIA> present = EnumSet.noneOf(SHARE_MEDIA.class);
	private final Activity activity;
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
	private UMShareListener listener;

	/** Whether a share to this platform succeeds; none does by default. */
	public static synchronized void setPlatformPresent(SHARE_MEDIA platform, boolean isPresent) {
		if (isPresent) present.add(platform);
		else present.remove(platform);
	}

	private static synchronized boolean isPresent(SHARE_MEDIA platform) {
		return present.contains(platform);
	}

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void open() {
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++)
			names[i] = platforms[i].name();
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener == null)
					return;
				if (isPresent(platforms[which]))
					listener.onResult(platforms[which]);
				else
					listener.onError(platforms[which], UMShareAPI.notInstalled(platforms[which]));
			}
		}).show();
	}
}
