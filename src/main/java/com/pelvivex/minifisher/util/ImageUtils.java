/*
 * Shares one lazily built set of display options and hands out the Universal Image Loader
 * singleton. The loader is initialised with those options only if nothing has initialised it yet;
 * MyApplication.onCreate does the same init at start-up.
 */
package com.pelvivex.minifisher.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvivex.minifisher.application.MyApplication;

public class ImageUtils {

	private static DisplayImageOptions fcImageOptions;

	/**
	 * 返回 UIL 单例，第一次用时初始化（默认显示选项即朋友圈图片选项）。
	 */
	public static ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(MyApplication.context())
					.defaultDisplayImageOptions(getFCImageOptions()).build());
		}
		return loader;
	}

	/**
	 * 朋友圈图片的显示选项：内存和磁盘都缓存。
	 */
	public static DisplayImageOptions getFCImageOptions() {
		if (fcImageOptions == null) {
			fcImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return fcImageOptions;
	}
}
