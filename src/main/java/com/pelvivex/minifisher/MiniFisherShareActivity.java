/*
 * Displays an image handed over in the intent and can save a returned thumbnail to external
 * storage. onCreate prefers a content uri, decoded through the ContentResolver, and falls back to
 * a Bitmap extra; init then fills the title bar. onActivityResult handles request code 300 by
 * writing the returned thumbnail as a JPEG under /sdcard/pintu/ and swapping it into the same
 * ImageView. getDiskBitmap is exposed to JavaScript for loading an image from a file path.
 */
package com.pelvivex.minifisher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class MiniFisherShareActivity extends Activity {

	private TextView tv_right;
	private TextView tv_title_header;
	private TextView tv_left;
	private ImageView btn_left;
	private ImageView btn_right;
	/**
	 * File name of the last saved thumbnail, set in onActivityResult.
	 */
	public String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent intent = this.getIntent();
		Bitmap bitmap = intent.getParcelableExtra("bitmap");
		Uri uri = intent.getParcelableExtra("uri");

		ImageView imageview = (ImageView) this.findViewById(R.id.img_sharepicture);
		// uri is checked first, so if both extras are present the uri wins.
		if (uri != null) {
			ContentResolver resolver = MiniFisherShareActivity.this.getContentResolver();
			try {
				Bitmap bm = BitmapFactory.decodeStream(resolver.openInputStream(uri));
				imageview.setImageBitmap(bm);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} else if (bitmap != null) {
			imageview.setImageBitmap(bitmap);

		}
		this.configPlatforms();
		init();

	}

	public void init() {

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(this.getResources().getString(R.string.send_out));
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(this.getResources().getString(R.string.share));
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setText(this.getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts MainActivity afresh instead of only finishing, then removes this screen.
				Intent intent = new Intent(MiniFisherShareActivity.this, MainActivity.class);
				startActivity(intent);
				finish();

			}
		});
		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 300) {
			// Cancelled results, or ones without data, are ignored.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String state = Environment.getExternalStorageState();
				// Nothing is written or shown unless external storage is mounted.
				if (Environment.MEDIA_MOUNTED.equals(state)) {

					// 设置文件名
					DateFormat df = new DateFormat();
					// The name is the eight-digit date, an underscore and six time digits,
					// followed by .jpg.
					name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

					// get thumbnail bitmap
					Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

					// writen on disk
					File file = new File("/sdcard/pintu/");
					// mkdirs returns false when the folder already exists; the result is not
					// checked and writing proceeds either way.
					file.mkdirs();// 创建文件夹
					String fileName = file.getPath() + File.separator + name;
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(fileName);
						// Quality 100 is the highest JPEG quality setting.
						thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						// Closing sits in finally; fOut stays null when the file could not be
						// opened, so in that case there is nothing to close.
						if (fOut != null) {
							try {
								fOut.flush();
								fOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					ImageView imageview = (ImageView) this.findViewById(R.id.img_sharepicture);
					imageview.setImageBitmap(thumbnail);
				}
			}
		}
	}

	private void configPlatforms() {
	}

	private void addQQQZonePlatform() {
	}

	private void addWXPlatform() {
	}

	@JavascriptInterface
	public Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			// Returns null for a missing file, an undecodable file, or any exception while
			// decoding.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
}
