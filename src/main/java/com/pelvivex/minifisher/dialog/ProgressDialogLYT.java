/*
 * Non-cancelable-by-outside-touch dialog from the dialog_progress layout that shows a title and a
 * horizontal progress bar. The caller updates both through setTitle and setProgress, which just
 * forward to the two views found in the constructor.
 */
package com.pelvivex.minifisher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivex.minifisher.R;

public class ProgressDialogLYT extends Dialog {
	private Context mContext = null;
	private TextView tv_title;
	private ProgressBar progress_horizontal;
	
	public ProgressDialogLYT(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_progress);
		mContext = context;
		tv_title = (TextView) findViewById(R.id.tv_title);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		setCanceledOnTouchOutside(false);
	}
	
	public void setProgress(int progress) {
		progress_horizontal.setProgress(progress);
	}
	
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	
}
