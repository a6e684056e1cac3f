/*
 * Shows a water-alert settings screen with a master switch and two sub-switches, shallow and deep,
 * each shown as on or off by whether its check image is visible. The master state comes from the
 * launching Intent, and the two sub-states come from the "setting" preferences file. Turning the
 * master switch on or off animates the options area's height between zero and a reference view's
 * measured height. A background thread sends height fractions to a main-thread Handler, which
 * resizes the area. Leaving by the header back button or by system back saves all three flags and
 * returns the master flag with RESULT_OK.
 */
package com.pelvivex.minifisher.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivex.minifisher.R;

/* *****************
 *** AlertSetting 水情警报
 ******************* */

public class WaterdeepAlertSettingActivity extends Activity{
	//组件
	private ImageView btn_left;
	private TextView tv_title_header;
	private TextView tv_right;
	private TextView tv_left;
	private RelativeLayout waterdeep_main;
	private RelativeLayout waterdeep_alert_area;
	private ImageView waterdeep_alert_img;
	private RelativeLayout shallow_alert_area;
	private ImageView shallow_alert_img;
	private RelativeLayout deep_alert_area;
	private ImageView deep_alert_img;
	private LinearLayout opera_area;
	
	/**
	 * Its measured height, read once before the first draw, is used as the fully expanded height
	 * of opera_area.
	 */
	private View meathid;
	private TextView notice_area;
	
	
	//变量
	private boolean waterAlert;           //是否打开水情警报
	private boolean shallow_alert_select; //是否浅水警报
	private boolean deep_alert_select;    //是否深水警报
	
	//数据
	private final String ID_TAG = "waterAlert";
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	
	
	/**
	 * Stays 0 until the pre-draw listener runs, so an animation started before then resizes
	 * opera_area to 0.
	 */
	private int opera_area_height;
	private Handler handler;      //Opera_area高度动画
	private AnimThread animThread;//Opera_area高度动画线程
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waterdeep_alert);
		waterdeep_main = (RelativeLayout) findViewById(R.id.waterdeep_main);
		// The same background choice is repeated in onConfigurationChanged.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){//横屏
    		waterdeep_main.setBackgroundResource(R.drawable.bg1);
    	}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖屏
    		waterdeep_main.setBackgroundResource(R.drawable.bg);
    	}
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		
		// Created on the main thread, so it runs there and may resize views for the animation
		// thread. Both message kinds set height = opera_area_height * percent, truncated; for
		// example, 400 * 0.5 gives 200.
		handler = new Handler() {//动画Handler
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){
					double percent = ((Double)msg.obj).doubleValue();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) opera_area.getLayoutParams();
					params.height=(int) (opera_area_height*percent);
					opera_area.setLayoutParams(params);
				}else if(msg.what==1){
					double percent = ((Double)msg.obj).doubleValue();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) opera_area.getLayoutParams();
					params.height=(int) (opera_area_height*percent);
					opera_area.setLayoutParams(params);
				}
				super.handleMessage(msg);
			}
		};
		
		// setData must run first because initView reads the three flags to set image visibility
		// and the starting collapsed height.
		setData();
		initView();
	}
	
	public void setData(){
		// The master flag is taken from the Intent, not from preferences, and is true when the
		// extra is absent.
		waterAlert = getIntent().getBooleanExtra(ID_TAG, true);
		shallow_alert_select = sp.getBoolean("shallow_alert_select", true);
		deep_alert_select = sp.getBoolean("deep_alert_select", true);
	}
	
	public void initView(){
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.INVISIBLE);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//数据存储
				ed = sp.edit();
				// Uses the same keys as onBackPressed; commit writes synchronously before the
				// result is set.
				ed.putBoolean("waterAlert", waterAlert);
				ed.putBoolean("shallow_alert_select", shallow_alert_select);
				ed.putBoolean("deep_alert_select", deep_alert_select);
				ed.commit();
				Intent intent = new Intent();
				// The caller receives only the master flag, under "wateralertmode".
				intent.putExtra("wateralertmode", waterAlert);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		tv_title_header = (TextView) findViewById(R.id.tv_title_header);
		tv_title_header.setText(getResources().getString(R.string.waterdeep_alert));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.INVISIBLE);
		waterdeep_alert_area = (RelativeLayout) findViewById(R.id.waterdeep_alert_area);
		waterdeep_alert_img = (ImageView) findViewById(R.id.waterdeep_alert_img);
		if(waterAlert) waterdeep_alert_img.setVisibility(View.VISIBLE);
		else waterdeep_alert_img.setVisibility(View.GONE);
		waterdeep_alert_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag and the check image, then starts a collapse (type 1) or
				// expand (type 0) animation.
				if(waterAlert){//关闭水情警报
					waterAlert = false;
					waterdeep_alert_img.setVisibility(View.GONE);
					animThread = new AnimThread(1);//缩小
					animThread.start();
				}else{         //打开水情警报
					waterAlert = true;
					waterdeep_alert_img.setVisibility(View.VISIBLE);
					animThread = new AnimThread(0);//放大
					animThread.start();
				}
			}
		});
		opera_area = (LinearLayout) findViewById(R.id.opera_area);
		meathid = findViewById(R.id.meathid);
		ViewTreeObserver vto = meathid.getViewTreeObserver();
		// Runs after layout so the measured height is known, then removes itself so it fires only
		// once; returning true lets that draw proceed.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
            public boolean onPreDraw() {
                // A separate view is measured because opera_area itself may already be set to
                // height 0 further down.
                opera_area_height = meathid.getMeasuredHeight();
                meathid.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
		});
		shallow_alert_area = (RelativeLayout) findViewById(R.id.shallow_alert_area);
		shallow_alert_img = (ImageView) findViewById(R.id.shallow_alert_img);
		if(!shallow_alert_select) shallow_alert_img.setVisibility(View.GONE);
		else shallow_alert_img.setVisibility(View.VISIBLE);
		shallow_alert_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sub-switches only change memory and the image; they are saved when the
				// screen is left.
				if(!shallow_alert_select){
					shallow_alert_select = true;
					shallow_alert_img.setVisibility(View.VISIBLE);
				}else{
					shallow_alert_select = false;
					shallow_alert_img.setVisibility(View.GONE);
				}
			}
		});
		deep_alert_area = (RelativeLayout) findViewById(R.id.deep_alert_area);
		deep_alert_img = (ImageView) findViewById(R.id.deep_alert_img);
		if(!deep_alert_select) deep_alert_img.setVisibility(View.GONE);
		else deep_alert_img.setVisibility(View.VISIBLE);
		deep_alert_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!deep_alert_select){
					deep_alert_select = true;
					deep_alert_img.setVisibility(View.VISIBLE);
				}else{
					deep_alert_select = false;
					deep_alert_img.setVisibility(View.GONE);
				}
			}
		});
		// When the master switch starts off, the area is collapsed at once without animation.
		if(!waterAlert){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) opera_area.getLayoutParams();
			params.height=0;
			opera_area.setLayoutParams(params);
		}
		notice_area = (TextView) findViewById(R.id.notice_area);
		notice_area.setText(getResources().getString(R.string.waterdeep_notice));
	}
	
	/**
	 * 重写返回键以返回数据
	 */
	@Override
	public void onBackPressed() {
		//数据存储
		ed = sp.edit();
		// Saves the same state as the header back button before super.onBackPressed finishes the
		// activity.
		ed.putBoolean("waterAlert", waterAlert);
		ed.putBoolean("shallow_alert_select", shallow_alert_select);
		ed.putBoolean("deep_alert_select", deep_alert_select);
		ed.commit();
		Intent intent = new Intent();
		intent.putExtra("wateralertmode", waterAlert);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called only when the activity handles configuration changes itself; otherwise the
		// activity is recreated and onCreate sets the background.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){//横屏
    		waterdeep_main.setBackgroundResource(R.drawable.bg1);
    	}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖屏
    		waterdeep_main.setBackgroundResource(R.drawable.bg);
    	}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//以下是动画线程
	class AnimThread extends Thread {
		/**
		 * Animation length in milliseconds; count advances 15 per step.
		 */
		private double time = 300;
		private double count = 0;
		private int type = 0;//0:放大，1:缩小
		public AnimThread(int type){
			this.type = type;
		}
		@Override
		public void run() {
			// count takes the values 0, 15, …, 300; after the step at 300 it becomes 315 > 300 and
			// the loop stops. That gives 21 messages with fractions 0, 0.05, …, 1.0, so an expand
			// ends at full height and a collapse ends at 0.
			Boolean isRun = true;
			while(isRun){
				try {
					Thread.sleep(15);//休眠
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				// For example, count 150 gives g = 0.5; a collapse sends 1 - g = 0.5.
				double g = (count/time);
				if(type==0){//放大
					msg.what = 0;
					msg.obj = g;
				}else{       //缩小
					msg.what = 1;
					msg.obj = 1-g;
				}
				// Views are changed only through the Handler, never directly from this thread.
				handler.sendMessage(msg);
				count+=15;
				if(count>time) isRun = false;
			}
		}
	}

}
