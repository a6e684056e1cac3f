/*
 * Shows a full-screen ad image for about five seconds, then opens MainActivity unless the skip
 * text is tapped first. The ad url is resolved before initView shows the cached image or starts
 * caching it. A worker thread then counts ten half-second sleeps before posting to the handler.
 * count is shared with that thread: every early exit sets it to 100, so the loop stops without
 * posting.
 */
package com.pelvivex.minifisher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvivex.minifisher.util.ImageUtils;
import com.pelvivex.minifisher.util.PreferenceUtils;

import java.io.File;

public class AdActivity extends Activity {

	private ImageView img_ad;	//广告图片
	private TextView tv_jump;	//跳转
	private String url;
	private ImageLoader imageLoader;
	Thread thread;
	/**
	 * Reached only when the counting thread posts, which happens after the full wait with no skip.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(AdActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			super.handleMessage(msg);
		}

	};

	/**
	 * Ten ticks of 500 ms give the roughly five-second wait; 100 is the stop value.
	 */
	private int count = 0;

	/**
	 * Set only when the ad is already on disk, so onDestroy can recycle it.
	 */
	private Bitmap bm = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		//不带标题
		// 窗口属性设定为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ad);
		// Must run before initView, which looks url up in the disk cache.
		getData();
		imageLoader = ImageUtils.getImageLoader();
		initView();

		// 创建子线程 计数满10次后向主线程发一条消息
		thread = new Thread() {
			Boolean result = true;

			public void run() {
				while (result) {
					if (count < 10) {	// 计数小于10时睡眠半秒
						count++;
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if (count == 100) { // 单击跳转按钮后跳出循环 销毁线程
						result = false;
					} else { // 计数满10时向主线程发消息
						result = false;
						handler.sendEmptyMessage(0);
					}
				}

			}
		};

		// 线程开启
		thread.start();
	}

	private void getData() {
		url = getIntent().getStringExtra("url");
		if (url == null) {	// 从桌面启动时没有url，用上次保存的广告
			url = PreferenceUtils.getString("adpic", "");
		}
	}

	private void initView() {
		img_ad = (ImageView) findViewById(R.id.img_ad);
		tv_jump = (TextView) findViewById(R.id.tv_jump);
		tv_jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				count = 100;
				Intent intent = new Intent(AdActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		File file = imageLoader.getDiskCache().get(url); // the cache file's path, made or not
		// Not cached yet: start a background download into the memory and disk caches with no-op
		// callbacks so a later launch can show it, and fall back to the previously saved ad for
		// now.
		if (file == null || !file.exists()) {
			Log.e("test", "bm null");
			/** 异步方式 */
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.loadImage(url, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
			
			String adpic = PreferenceUtils.getString("adpic", "");
			// The saved ad is this same uncached url, so there is nothing to show yet.
			if (url.equals(adpic)) {
				count = 100;
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				File file1 = imageLoader.getDiskCache().get(adpic);
				if (file1 == null || !file1.exists()) {
					count = 100;
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					// For example, launched with url B while A is saved and cached: A shows now
					// and B is stored for next time.
					imageLoader.displayImage(adpic, img_ad,
							ImageUtils.getFCImageOptions());
				}
				// Runs whether or not the old ad was shown, so the next desktop launch reads this
				// url.
				PreferenceUtils.set("adpic", url);
			}
		} else {
			// Decoded on the UI thread; the timer still runs its full course in this case.
			bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			img_ad.setImageBitmap(bm);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void onDestroy() {
		super.onDestroy();
		count = 100;	// back or a rotation ends this screen: the timer thread stops without opening MainActivity
		// Drops a message the timer may already have queued, so it cannot open MainActivity after
		// this screen is gone.
		handler.removeMessages(0);
		if (bm != null) {
			bm.recycle();
		}
	}
}
