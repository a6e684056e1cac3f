// Stand-in for the Umeng share SDK's UMImage: an image to share, by URL or drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final Object source;
	UMImage thumb;

	public UMImage(Context context, String url) {
		source = url;
	}

	public UMImage(Context context, int resId) {
		source = resId;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
