/*
 * Shows a seek bar for the scale setting and writes each step straight into the static
 * MainActivity.scaleNum, where 0 means automatic and any other step n is shown as n*5 metres. The
 * bar's range depends on MainActivity.DEVICETYPE. When the user releases the thumb,
 * autoChangelevel is updated and, if MainActivity reports a link and no charging,
 * BodyWeightManager.setTxRange is called with a value chosen by device type. Leaving returns
 * scaleNum under "scaleNum" with RESULT_OK.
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
import com.umeng.socialize.utils.Log;

public class ScaleSettingActivity extends Activity{
	private View setting_main;
	private TextView tv_left, tv_title_header, tv_right, notice_area, seekbar_text;
	private ImageView btn_left;
	private ListView list_common;
	private LinearLayout seekbar_area;
	private SeekBar seekbar;
	private SharedPreferences sp;
	private Editor ed;
	private final String ID_TAG = "scaleNum";// 接口传值标签名称
	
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
		// The shared settings layout holds both a list and a seek bar area; this screen hides the
		// list and shows the bar.
		list_common.setVisibility(View.GONE);
		seekbar_area = (LinearLayout) findViewById(R.id.seekbar_area);
		seekbar_area.setVisibility(View.VISIBLE);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		// For any other device type the bar keeps whatever maximum it already has.
		if ("BLUETOOTHDEVICE".equals(MainActivity.DEVICETYPE)) {
			seekbar.setMax(3);
		} else if ("WIFIDEVICE".equals(MainActivity.DEVICETYPE)) {
			seekbar.setMax(10);
		}
		
		seekbar_text = (TextView) findViewById(R.id.seekbar_text);
		// Step 0 is auto mode: the label shows the frequency_auto text and autoChangelevel turns
		// on. A stored 2, for example, shows "10m" and turns it off.
		if(MainActivity.scaleNum == 0){
			seekbar_text.setText(getResources().getString(R.string.frequency_auto));
			MainActivity.autoChangelevel = true;
		}else{
			// The stored value is capped at the bar's maximum when this screen opens: 3 ("15m") for
			// Bluetooth, 10 ("50m") for WiFi.
			MainActivity.scaleNum = (MainActivity.scaleNum <= seekbar.getMax())?MainActivity.scaleNum:seekbar.getMax();
			seekbar_text.setText(MainActivity.scaleNum*5+"m");
			MainActivity.autoChangelevel = false;
		}
		
		// The listener is attached after this call, so setting the start value fires no callback.
		seekbar.setProgress(MainActivity.scaleNum);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// scaleNum is already current from onProgressChanged; this call sets
				// autoChangelevel from the final position.
				MainActivity.scaleNum = seekBar.getProgress();
				if(MainActivity.scaleNum == 0){
					MainActivity.autoChangelevel = true;
				}else{
					MainActivity.autoChangelevel = false;
				}
				// The value sent depends only on device type, not on the chosen step, and nothing
				// is sent unless isLink is 1 and ischarge is false.
				if (MainActivity.isLink == 1 && !MainActivity.ischarge) {
					if ("BLUETOOTHDEVICE".equals(MainActivity.DEVICETYPE)) {
						BodyWeightManager.setTxRange(0);
					} else if ("WIFIDEVICE".equals(MainActivity.DEVICETYPE)) {
						BodyWeightManager.setTxRange(1);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs on every step while dragging, so MainActivity.scaleNum changes live before
				// the thumb is released; progress 7, for example, shows "35m".
				MainActivity.scaleNum = seekBar.getProgress();
				Log.e("scaleNum", MainActivity.scaleNum + "");
				if(MainActivity.scaleNum == 0){
					seekbar_text.setText(getResources().getString(R.string.frequency_auto));
				}else{
					seekbar_text.setText(MainActivity.scaleNum*5+"m");
				}
				
			}

		});
		
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the current scaleNum; onBackPressed sends the same extra.
				Intent intent = new Intent();
				intent.putExtra(ID_TAG, MainActivity.scaleNum);
				setResult(RESULT_OK, intent);
				finish();
			}

		});

		
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.scale_setting));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		notice_area = (TextView) findViewById(R.id.notice_area);
		notice_area.setText(getResources().getString(R.string.scale));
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
		// setResult must precede super.onBackPressed, which finishes the activity with whatever
		// result is set.
		Intent intent = new Intent();
		intent.putExtra(ID_TAG, MainActivity.scaleNum);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
