/*
 * Shows a 0-6 seek bar for the sensitivity value kept in the static MainActivity.sensitiveNum, and
 * updates that field and a number label on every step. When the user releases the thumb, it calls
 * BodyWeightManager.openFisher(1) if MainActivity reports a link and no charging. Leaving by the
 * header back image or the back key returns sensitiveNum under "sensitiveNum" with RESULT_OK.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;
import com.pelvivex.minifisher.manager.BodyWeightManager;

public class SensitiveSettingActivity extends Activity {
	private View setting_main;
	private TextView tv_left, tv_title_header, tv_right, notice_area, seekbar_text;
	private ImageView btn_left;
	private ListView list_common;
	private LinearLayout seekbar_area;
	private SeekBar seekbar;
	private SharedPreferences sp;
	private Editor ed;
	private final String ID_TAG = "sensitiveNum";// 接口传值标签名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seeting_common);

		setting_main = findViewById(R.id.setting_main);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setting_main.setBackgroundResource(R.drawable.bg1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		initView();
	}

	public void initView() {
		sp = getSharedPreferences("setting", Context.MODE_PRIVATE);

		list_common = (ListView) findViewById(R.id.list_common);
		// Hides the shared layout's list; the seek bar area is shown instead.
		list_common.setVisibility(View.GONE);

		seekbar_area = (LinearLayout) findViewById(R.id.seekbar_area);
		seekbar_area.setVisibility(View.VISIBLE);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		// The main screen's range (seekbar_sensitive): ValueAnalyse's BLE table takes 0-6. The
		// listener is attached afterwards, so this start value fires no callback.
		seekbar.setMax(6);
		seekbar.setProgress(MainActivity.sensitiveNum);
		seekbar_text = (TextView) findViewById(R.id.seekbar_text);
		// The label shows MainActivity.sensitiveNum as stored, while SeekBar clamps its own
		// displayed progress to 0-6.
		seekbar_text.setText(Integer.toString(MainActivity.sensitiveNum));

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The field is already current from onProgressChanged; what this adds is the
				// openFisher(1) call, made once per release rather than per step, and only when
				// isLink is 1 and ischarge is false.
				MainActivity.sensitiveNum = seekBar.getProgress();
				if (MainActivity.isLink == 1 && !MainActivity.ischarge) {
					BodyWeightManager.openFisher(1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each step writes the field at once: dragging to 4 sets sensitiveNum to 4 and the
				// label to "4" before release.
				MainActivity.sensitiveNum = seekBar.getProgress();
				seekbar_text.setText(Integer.toString(MainActivity.sensitiveNum));
			}

		});
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the current value; onBackPressed builds the same result.
				Intent intent = new Intent();
				intent.putExtra(ID_TAG, MainActivity.sensitiveNum);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.sensitive));

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);

		notice_area = (TextView) findViewById(R.id.notice_area);
		notice_area.setText(getResources().getString(R.string.sensitive_notice));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setting_main.setBackgroundResource(R.drawable.bg1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// setResult must precede super.onBackPressed, which finishes the activity.
		Intent intent = new Intent();
		intent.putExtra(ID_TAG, MainActivity.sensitiveNum);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
