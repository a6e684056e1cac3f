/*
 * A WebView that lays a thin horizontal progress bar over its top edge and moves it through coarse
 * steps as a page loads.
 */
package com.pelvivex.minifisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 这是一个带进度条的webview
 */
public class ProgressWebView extends WebView {

	private ProgressBar webProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// Full width, 3 pixels tall, at the view's top-left corner.
		webProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
		addView(webProgressBar);
		setWebChromeClient(new WebChromeClient());
	}

	/**
	 * 继承自WebChromeClient类，用于更新进度条
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress is shown in steps: up to 80 shows 30, 81 to 99 shows 80, and 100 fills the
			// bar, hides it and resets it to 0 for the next load.
			if (newProgress < 100) {
				webProgressBar.setVisibility(View.VISIBLE);
				if (newProgress <= 80) {
					webProgressBar.setProgress(30);
				} else if (newProgress > 80 && newProgress <= 99) {
					webProgressBar.setProgress(80);
				}
			} else if (newProgress == 100) {
				webProgressBar.setProgress(100);
				webProgressBar.setVisibility(View.GONE);
				webProgressBar.setProgress(0);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
