/*
 * Lets the user set the system screen brightness with a 0–255 seek bar and shows the value as a
 * percentage. The starting value comes from the intent extra "brightNum". Every bar change is
 * written straight into the system brightness setting. On leaving, by the return icon or the back
 * key, the last value where a touch drag ended is saved to the "setting" preferences and handed
 * back as the result extra under the same key. The background image follows the screen orientation
 * at creation and on configuration changes.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvivex.minifisher.R;

/**
 * 屏幕亮度设置Activity
 *
 */
public class BrightnessSettingActivity extends Activity{

	private ListView list_common;
	private SeekBar seekbar;
	private TextView seekbar_text;
	private TextView notice_area;
	private RelativeLayout setting_main;
	private LinearLayout seekbar_area;
	private TextView tv_left;
	private TextView tv_right;
	private ImageView btn_left;
	private TextView tv_title_header;
  	/**
  	 * Value from 0 to 255 that is saved and returned on exit; it starts from the intent extra and
  	 * then changes only when a touch drag on the bar ends.
  	 */
  	private int currentNum;
  	/**
  	 * Same key for the incoming extra, the saved preference and the outgoing result extra.
  	 */
  	private final String ID_TAG = "brightNum";
  	private SharedPreferences sp;
  	private SharedPreferences.Editor ed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_seeting_common);	
		setting_main = (RelativeLayout) findViewById(R.id.setting_main);
		//通过判断当前水平方向
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			setting_main.setBackgroundResource(R.drawable.bg1);
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		
		initView();
	}
	/**
	 * 初始化界面
	 */
	public void initView(){
		// Defaults to 0 when the caller passes no extra, so the bar then starts at its left end.
		currentNum = getIntent().getIntExtra(ID_TAG, 0);
		//保存亮度设置参数
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		
		list_common = (ListView) findViewById(R.id.list_common);
		list_common.setVisibility(View.GONE);
		
		seekbar_area = (LinearLayout) findViewById(R.id.seekbar_area);
		seekbar_area.setVisibility(View.VISIBLE);
		
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		// A 0–255 range matches the value written into the system brightness setting.
		seekbar.setMax(255);
		// Set before the listener is attached, so this first position is not written to the system
		// setting.
		seekbar.setProgress(currentNum);
		
		seekbar_text = (TextView) findViewById(R.id.seekbar_text);	
		// Multiplies before the integer division: 128 gives 12800/255 = 50%, and 255 gives 100%.
		seekbar_text.setText(currentNum*100/255+"%");
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
               // Stored only when the finger lifts, so positions passed during a drag reach the
               // screen but are not what is returned on exit.
               currentNum = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each change goes straight into the system brightness setting, so the screen
				// follows the bar while it moves.
				Settings.System.putInt(getContentResolver(), 
						Settings.System.SCREEN_BRIGHTNESS, seekbar.getProgress());
				seekbar_text.setText(progress*100/255+"%");
				
			}
		});
		
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		
		//返回按钮
		btn_left = (ImageView) findViewById(R.id.btn_left);			
		btn_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Commits synchronously to the private "setting" preferences, then returns the
				// same value to the caller as the result.
				ed = sp.edit();			
				ed.putInt(ID_TAG, currentNum);
				ed.commit();
				Intent intent = new Intent();
				intent.putExtra(ID_TAG,currentNum);
				setResult(RESULT_OK, intent);
				finish();			
			}
		});
		
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.brightness_control));		
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);		
		notice_area = (TextView) findViewById(R.id.notice_area);
		notice_area.setText(getResources().getString(R.string.brightness_control_notice));
	}
	public void onConfigurationChanged(Configuration newConfig) {				
		//监听旋转，使旋转时切换背景图
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setting_main.setBackgroundResource(R.drawable.bg1);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setting_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Saves and returns the value in the same way as the return icon, so the back key gives the
	 * caller the same result.
	 */
	public void onBackPressed(){
		ed = sp.edit();			
		ed.putInt(ID_TAG, currentNum);
		ed.commit();
		Intent intent = new Intent();
		intent.putExtra(ID_TAG,currentNum);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
