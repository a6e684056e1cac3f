/*
 * Offers three simulator modes and keeps the active one in the static simulatorID, where 0 is none
 * and 1 to 3 each pick a mode. Each mode's row works as a toggle. With nothing active, a tap
 * selects that mode and starts MainActivity; a second tap on the same row clears it and starts
 * MainActivity again; a tap on another row while a mode is active only shows a toast. Only the
 * standard row sets an action, INTENT_SIMULATOR_STANDARD, on its intent.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.R;

public class SimulatorSettingActivity extends Activity{

	/**
	 * Static, so the choice outlives this activity and can be read elsewhere; it starts at 0 when
	 * the process starts.
	 */
	public static int simulatorID = 0;// 0：不显示，1:标准模式，2：船舶模式，3：冰钓模式
	private RelativeLayout simulator_main,standard_simulator_area,boat_simulator_area,ice_simulator_area;
	private TextView tv_left, tv_title_header, tv_right, notice_area,standard_simulator_text_right,boat_simulator_text_right,ice_simulator_text_right;
	private ImageView btn_left;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulator);
		simulator_main = (RelativeLayout) findViewById(R.id.simulator_main);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			simulator_main.setBackgroundResource(R.drawable.bg1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			simulator_main.setBackgroundResource(R.drawable.bg);
		}
		initView();
	}
	
	private void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		// Back only finishes; no result is set for the caller.
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.simulator_display));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		
		standard_simulator_area = (RelativeLayout) findViewById(R.id.standard_simulator_area);
		standard_simulator_text_right = (TextView) findViewById(R.id.standard_simulator_text_right);
		standard_simulator_area.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// For example, at 0 this becomes 1 and MainActivity starts with the standard
				// action; at 1 it returns to 0 and MainActivity starts with no action; at 2 or 3
				// only the stop_diaplay_notice toast shows.
				if(simulatorID == 0){
					simulatorID = 1;
					Intent intent = new Intent(SimulatorSettingActivity.this, MainActivity.class);
					intent.setAction("INTENT_SIMULATOR_STANDARD");
					startActivity(intent);
				}else if(simulatorID == 1){
					simulatorID = 0;
					Intent intent = new Intent(SimulatorSettingActivity.this, MainActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(SimulatorSettingActivity.this, getResources().getString(R.string.stop_diaplay_notice), Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		boat_simulator_area = (RelativeLayout) findViewById(R.id.boat_simulator_area);
		boat_simulator_text_right = (TextView) findViewById(R.id.boat_simulator_text_right);
		boat_simulator_area.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(simulatorID == 0){
					// Unlike the standard row, this intent sets no action, so the new mode is
					// carried only by the static simulatorID.
					simulatorID = 2;
					Intent intent = new Intent(SimulatorSettingActivity.this, MainActivity.class);
					startActivity(intent);
				}else if(simulatorID == 2){
					simulatorID = 0;
					Intent intent = new Intent(SimulatorSettingActivity.this, MainActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(SimulatorSettingActivity.this, getResources().getString(R.string.stop_diaplay_notice), Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		ice_simulator_area = (RelativeLayout) findViewById(R.id.ice_simulator_area);
		ice_simulator_text_right = (TextView) findViewById(R.id.ice_simulator_text_right);
		ice_simulator_area.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(simulatorID == 0){
					// Same toggle as the other rows, with 3 as this row's value.
					simulatorID = 3;
					Intent intent = new Intent(SimulatorSettingActivity.this, MainActivity.class);
					startActivity(intent);
				}else if(simulatorID == 3){
					simulatorID = 0;
					Intent intent = new Intent(SimulatorSettingActivity.this, MainActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(SimulatorSettingActivity.this, getResources().getString(R.string.stop_diaplay_notice), Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		
		// Labels reflect simulatorID only when the view is built; the taps above change the field
		// but not these texts.
		if(simulatorID == 1){
			standard_simulator_text_right.setText(getResources().getString(R.string.stop_diaplay));
		}else if(simulatorID == 2){
			boat_simulator_text_right.setText(getResources().getString(R.string.stop_diaplay));
		}else if(simulatorID == 3){
			ice_simulator_text_right.setText(getResources().getString(R.string.stop_diaplay));
		}
		
		notice_area = (TextView) findViewById(R.id.notice_area);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Same orientation check as onCreate, so the background follows a rotation the activity is
		// told about instead of being recreated.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			simulator_main.setBackgroundResource(R.drawable.bg1);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			simulator_main.setBackgroundResource(R.drawable.bg);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
