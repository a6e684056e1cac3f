/*
 * Shows a weather page from the app's bundled web assets inside a WebView, passing the saved
 * coordinates in the query string and choosing the page by the saved language setting. onCreate
 * builds the screen through initView, which wires the header, configures the WebView and its
 * clients, and starts the first load. A pull-to-refresh layout wraps the WebView: pulling calls
 * onRefresh to reload, and the chrome client's progress callback turns the spinner on and off.
 * Back presses step through WebView history before closing the activity, and the lifecycle hooks
 * report resume and pause to the Umeng analytics agent.
 */
package com.pelvivex.minifisher.side;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.view.ScrollSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

public class WeatherActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	private TextView tv_left, tv_title_header, tv_right;
	private ImageView btn_left;
	private WebView wv_weather;
	private SharedPreferences sp;
	private ScrollSwipeRefreshLayout refreshLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar has to be removed before setContentView, because Android rejects window
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_weather);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.weather));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		
		wv_weather=(WebView) this.findViewById(R.id.webview);
		
		refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setViewGroup(wv_weather);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(R.color.white, R.color.yellow,
				R.color.white, R.color.yellow);
		WebSettings webSettings = wv_weather.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Cached copies are used whenever present, even if expired, and the network is used only
		// when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 支持访问文件
		webSettings.setAllowFileAccess(true);
		// 不支持缩放
		webSettings.setSupportZoom(false);
		webSettings.setGeolocationEnabled(true);
		//隐藏缩放按钮
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		//启动数据库缓存
		webSettings.setDatabaseEnabled(true);
		//启动应用缓存
		webSettings.setAppCacheEnabled(true);
		// Coordinates are stored as strings in the "setting" preferences, and both must be present
		// for them to be used.
		sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		String latitude = sp.getString("latitude", null);
		String longtitude = sp.getString("longtitude", null);
		int languageID = sp.getInt("languageID", 0);
		if (latitude != null && longtitude != null) {
			// languageID 1 selects the second page, while 0 (the default when unset) and any other
			// value fall back to the first page.
			if (languageID == 0) {
				wv_weather
						.loadUrl("file:///android_asset/www/azweather.html?longitude="
								+ longtitude + "&latitude=" + latitude);
			} else if (languageID == 1) {
				wv_weather
						.loadUrl("file:///android_asset/www/azenweather.html?longitude="
								+ longtitude + "&latitude=" + latitude);
			} else {
				wv_weather
						.loadUrl("file:///android_asset/www/azweather.html?longitude="
								+ longtitude + "&latitude=" + latitude);
			}
		} else {
			// When no location has been saved, the page gets fixed values of longitude 121 and
			// latitude 29.
			wv_weather
					.loadUrl("file:///android_asset/www/azweather.html?longitude=121&latitude=29");
		}
		
		// 加载进度控制
		wv_weather.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The spinner shows below 100 and hides at 100, so both the first load and a
				// pull-refresh end with the spinner cleared once the page reports it is complete.
				if (newProgress < 100) {
					refreshLayout.setRefreshing(true);
				} else if (newProgress == 100) {
					refreshLayout.setRefreshing(false);
				}
			}
		});
		wv_weather.setWebViewClient(new AdvertWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. Only when there is no earlier page does the
		// activity finish, returning false. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_weather.canGoBack()) {
			wv_weather.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		finish();
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Reloads the current page, and the progress callback then shows and hides the spinner.
		wv_weather.reload();
	}
	
	private class AdvertWebViewClient extends WebViewClient {
		// 加载完成
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// 跳转链接时
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Followed links load inside this same WebView.
			view.loadUrl(url);
			return false;
		}

		// 接收错误
		@Override
		public void onReceivedError(WebView view, final int errorCode,
				String description, String failingUrl) {
			Toast.makeText(WeatherActivity.this,
					getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			// After the toast, the page is replaced with a blank one so the failed load is not
			// left on screen.
			view.loadUrl("about:blank");
		}
	}

}
