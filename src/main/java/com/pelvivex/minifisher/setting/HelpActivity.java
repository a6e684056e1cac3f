/*
 * Shows a user guide page from the app's bundled assets in a WebView, under a header whose back
 * image closes the screen. initView sets up the header and loads the local page at a fixed anchor.
 * A custom client keeps link navigation inside the same view, and on load errors it shows a
 * no-network toast and blanks the page. The back key steps through page history before closing,
 * and resume and pause are passed to the analytics agent.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivex.minifisher.R;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity {

	private TextView tv_left;
	private ImageView btn_left;
	private TextView tv_title_header;
	private TextView tv_right;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		initView();
	}

	private void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		tv_left.setText(getResources().getString(R.string.returns));
		tv_left.setVisibility(View.INVISIBLE);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.user_guide));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		web = (WebView) findViewById(R.id.wv_help);
		// JavaScript is turned on for the guide page; cached content is used when present, even if
		// stale, and the network is used otherwise.
		web.getSettings().setJavaScriptEnabled(true);
	    web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		// The "#directory1" fragment opens the page scrolled to that anchor.
		web.loadUrl("file:///android_asset/www/description.html#directory1");// 本地网页
		web.setWebViewClient(new AdvertWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through the page history first. When there is none, the activity finishes.
		// Other keys are left to the system.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack())
		{
			web.goBack();// 返回前一个页面
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}
	

	private class AdvertWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads links into this same view rather than handing them to another app.
			view.loadUrl(url);
			return false;
		}
		

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(HelpActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			view.loadUrl("about:blank");
		}
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent calls are made in the matching lifecycle methods so each resume is
		// paired with a pause.
		MobclickAgent.onResume(this);// 友盟
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟
	}

}
