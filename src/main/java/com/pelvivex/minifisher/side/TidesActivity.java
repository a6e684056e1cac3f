/*
 * Shows one fixed web page in a WebView under a header whose back button closes the screen.
 * JavaScript is on and cached copies are preferred. A load error shows a no-network toast and
 * blanks the page. The back key steps through page history before closing, and onResume and
 * onPause report to MobclickAgent.
 */
package com.pelvivex.minifisher.side;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivex.minifisher.R;
import com.umeng.analytics.MobclickAgent;

public class TidesActivity extends Activity {

	private TextView tv_left, tv_title_header, tv_right;
	private ImageView btn_left;
	private WebView wv_tides;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tides);
		initView();
	}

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
		tv_title_header.setText(getResources().getString(R.string.tides));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);

		wv_tides = (WebView) findViewById(R.id.wv_tides);
		wv_tides.getSettings().setJavaScriptEnabled(true);
		// Uses any cached copy even if stale and goes to the network only when nothing is cached.
		wv_tides.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv_tides.loadUrl("http://www.weather.com/wx/today/?lat=29.80&lon=121.55&locale=zh_CN");
		wv_tides.setWebViewClient(new AdvertWebViewClient());
	}

	private class AdvertWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replacing the page with about:blank keeps the WebView's own error page from showing.
			Toast.makeText(TidesActivity.this,
					getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
			view.loadUrl("about:blank");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the previous page while there is history, otherwise finishes; any other key
		// returns false, so it is reported unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& wv_tides.canGoBack()) {
			wv_tides.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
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
}
