package com.pelvivex.minifisher;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.file.FileService;
import com.pelvivex.minifisher.fishing.FishingPointActivity;
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.setting.FilereplayActivity;
import com.pelvivex.minifisher.side.FootPrintActivity;
import com.pelvivex.minifisher.side.ReleaseActivity;
import com.pelvivex.minifisher.side.SettingActivity;
import com.pelvivex.minifisher.side.WeatherActivity;
import java.util.Locale;

/**
 * Main screen. Most controls exist twice: a right-hand set and a "_left" mirror. Only the set
 * chosen by handID is visible, and both sets read and write the same static state.
 */
public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener {

	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private ImageView img_voice;
	private ImageView img_voice_left;


	/**
	 * These static fields outlive any single instance, so a recreated activity rebuilds its screen
	 * from them in initview1.
	 */
	public static Boolean isLand = false;

	private ImageView iv_light;
	private ImageView iv_light_left;
	private LinearLayout ll_top;
	private LinearLayout ll_top_left;
	private LinearLayout ll_drawer;
	private RelativeLayout land_center_area_info;

	private RelativeLayout rl_nightfish;
	private RelativeLayout rl_nightfish_left;
	private ImageView iv_nightfish;
	private ImageView iv_nightfish_left;
	private RelativeLayout rl_weather;
	private RelativeLayout rl_history;
	private ImageView fingerimage;
	private ImageView fingerimage_left;
	private RelativeLayout rl_fishing;
	private RelativeLayout rl_footprint;
	private RelativeLayout rl_release;
	private RelativeLayout rl_setting;
	private RelativeLayout rl_bottom;
	private RelativeLayout rl_bottom_left;
	private LinearLayout rl_bottom_bottom;
	private LinearLayout rl_bottom_bottom_left;
	private RelativeLayout blue_top;
	private RelativeLayout blue_top_left;
	private LinearLayout rl_bottom_top;
	private LinearLayout rl_bottom_top_left;
	public int rl_bottom_width;// 底部模块的宽度

	public int rl_bottom_top_width; // 布局中向上滑动部分的宽度

	private RadioGroup frequency_radioGroup;
	private RadioGroup frequency_radioGroup_left;
	private TextView bottom_frequency;
	private TextView bottom_frequency_left;
	private RadioButton frequency_auto;
	private RadioButton frequency_auto_left;
	private RadioButton low_frequency;
	private RadioButton low_frequency_left;
	private RadioButton double_frequency;
	private RadioButton double_frequency_left;
	private TextView bottom_scale;
	private TextView bottom_scale_left;
	private TextView text_scale_manu;
	private TextView text_scale_manu_left;
	private SeekBar seekbar_sensitive;
	private SeekBar seekbar_sensitive_left;
	private TextView text_sensitive;
	private TextView text_sensitive_left;
	private TextView text_sensitive_manu;
	private TextView text_sensitive_manu_left;
	private SeekBar seekbar_scale;
	private SeekBar seekbar_scale_left;
	private ImageView iv_deep;
	private ImageView iv_deep_left;

	public static int viewpagerNum = 0;

	private RelativeLayout rl_light;
	private RelativeLayout rl_light_left;
	private RelativeLayout rl_lockscreen;
	private RelativeLayout rl_lockscreen_left;
	private ImageView iv_lockscreen;
	private ImageView iv_lockscreen_left;

	private ImageView iv_info;
	private RadioButton check_simple_view;
	private RadioButton check_simple_view_left;
	private RadioButton check_pro_view;
	private RadioButton check_pro_view_left;
	private RadioButton check_ice_view;
	private RadioButton check_ice_view_left;
	private TextView text_view;
	private TextView text_view_left;
	private ImageView iv_arrow;

	private RelativeLayout rl_on;
	private RelativeLayout rl_on_left;
	private ImageView img_bluetooth;
	private ImageView img_bluetooth_left;
	private TextView tv_degree;
	private TextView tv_degree_left;
	private TextView tv_blue;
	private TextView tv_blue_left;
	private ImageView rl_battery_anim;
	private ImageView rl_battery_anim_left;
	private RelativeLayout rl_fram;
	private RelativeLayout rl_fram_all;
	private RelativeLayout power_top;
	private RelativeLayout power_top_left;
	private ImageView iv_on;
	private ImageView iv_on_left;
	private TextView tv_battery;
	private TextView tv_battery_left;
	private TextView tv_electricity;
	private TextView tv_electricity_left;
	private int frequencyID;
	private int handID;

	/**
	 * 是否自动开启
	 */
	public static boolean autoOpen =true;
	/**
	 * 是否正在回放
	 */
	public static boolean isRepaly = false;
	private IntentFilter batteryLevelFilter;
	private BatteryLevelReceiver mBatteryLevelReceiver;
	private AnimationDrawable animationDrawable;
	private TextView tv_history;
	private TextView tv_fishing_point;
	private TextView tv_release;
	private TextView tv_footprint;
	private TextView tv_set_up;
	private ProgressBar progressbar;
	private ProgressBar progressbar_left;
	private RelativeLayout rl_song;
	private RelativeLayout rl_song_left;
	private boolean isregister = false;

	public static BodyWeightManager bodyWeightManager;

	public static int center_area_info_marginbottom;
	public static int center_area_info_marginleft;
	public static int center_area_info_marginright;
	public static int center_area_info_margintop;
	public static int center_area_info_width;
	/**
	 * Smaller of the width and height ratios against an 854x480 reference.
	 */
	public static float rate;
	public static boolean isOpen = false;
	public static int POWERVALUE = 0;
	public static int isLink = 0;
	public static int isRecData = 0;
	/**
	 * Expected values are "BLUETOOTHDEVICE" or "WIFIDEVICE". Comparisons put the constant first so
	 * a null DEVICETYPE simply matches neither.
	 */
	public static String DEVICETYPE = "BLUETOOTHDEVICE";
	public static int scaleNum = 0;
	public static boolean autoChangelevel = true;
	/**
	 * Starting sensitivity shown on both sensitivity bars.
	 */
	public static int sensitiveNum = 3;
	public static boolean ischarge = false;

	private int screen_width;
	private int screen_height;

	/**
	 * Reads screen size and saved settings, applies the language, then binds both control sets and
	 * restores their state. It must run after the content view is set, since every view is found
	 * by id.
	 */
	private void initview1() {
		DisplayMetrics dms = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dms);
		screen_width = dms.widthPixels;
		screen_height = dms.heightPixels;
		// The layout is scaled against an 854x480 reference, and the smaller axis ratio wins so
		// content fits both ways. Example: 1920x1080 gives 2.248 and 2.25, so rate is 2.248.
		float x = screen_width / 854f;
		float y = screen_height / 480f;
		rate = Math.min(x, y);
		// 获得sharePerference
		sp = getSharedPreferences("setting", MODE_PRIVATE);

		// 获取频率值
		if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {
			// A Bluetooth device always starts in automatic frequency (0), and that value is
			// written back to preferences. A Wi-Fi device restores the stored choice. For any
			// other DEVICETYPE, frequencyID keeps its field default of 0 and nothing is written.
			frequencyID = 0;
			ed = sp.edit();
			ed.putInt("frequencyID", 0);
			ed.commit();
		} else if ("WIFIDEVICE".equals(DEVICETYPE)) {
			frequencyID = sp.getInt("frequencyID", 0);
		}

		// 获取灵敏度值
		String sensitive = sp.getString("sensitive", null);

		int languageID = sp.getInt("languageID", 0);
		Log.e("land_languageID",languageID+"");
		// The stored "sensitive" value must be a decimal integer string. Integer.parseInt throws
		// NumberFormatException on any other text, and also when the key is absent and the default
		// null comes back.
		sensitivity = Integer.parseInt(sensitive);
		unitID = sp.getInt("unitID", 0);
		handID = sp.getInt("handID", 0);
		isVoice = sp.getBoolean("isVoice", true);
		isLight = sp.getBoolean("isLight", true);
		// The locale is switched before any getString call below, so all labels set later in this
		// method come out in the chosen language. languageID 0 to 3 map to Simplified Chinese,
		// English, Korean and Japanese. Any other value leaves the current locale unchanged.
		if (languageID == 0) {
			Configuration config = getResources().getConfiguration();// 获得设置对象
			DisplayMetrics dm = getResources().getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
			config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
			getResources().updateConfiguration(config, dm);
		} else if (languageID == 1) {
			Configuration config = getResources().getConfiguration();// 获得设置对象
			DisplayMetrics dm = getResources().getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
			config.locale = Locale.ENGLISH; // 英文
			getResources().updateConfiguration(config, dm);
		} else if (languageID == 2) {
			Configuration config = getResources().getConfiguration();// 获得设置对象
			DisplayMetrics dm = getResources().getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
			config.locale = Locale.KOREAN; // 韩文
			getResources().updateConfiguration(config, dm);
		}else if (languageID == 3) {
			Configuration config = getResources().getConfiguration();// 获得设置对象
			DisplayMetrics dm = getResources().getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
			config.locale = Locale.JAPANESE; // 日文
			getResources().updateConfiguration(config, dm);
		}
		fingerimage = (ImageView) findViewById(R.id.fingerimage);
		fingerimage_left = (ImageView) findViewById(R.id.fingerimage_left);
		rl_nightfish = (RelativeLayout) findViewById(R.id.rl_nightfish);
		// The night-fishing controls start disabled and half transparent. While they stay
		// disabled, the click listeners below do not run.
		rl_nightfish.setEnabled(false);
		rl_nightfish.setAlpha(0.5f);

		rl_nightfish_left = (RelativeLayout) findViewById(R.id.rl_nightfish_left);
		rl_nightfish_left.setEnabled(false);
		rl_nightfish_left.setAlpha(0.5f);

		iv_nightfish = (ImageView) findViewById(R.id.iv_nightfish);
		iv_nightfish.setEnabled(false);
		iv_nightfish.setAlpha(0.5f);
		iv_nightfish_left = (ImageView) findViewById(R.id.iv_nightfish_left);
		iv_nightfish_left.setEnabled(false);
		iv_nightfish_left.setAlpha(0.5f);

		rl_nightfish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// controlnightfish is shared by both hands, but each listener updates only its own
				// side's icon.
				if (!controlnightfish) {
					iv_nightfish.setBackgroundResource(R.drawable.nightfish_on);
					controlnightfish = true;
				} else {
					iv_nightfish
							.setBackgroundResource(R.drawable.nightfish_off);
					controlnightfish = false;
				}

			}
		});
		rl_nightfish_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!controlnightfish) {
					iv_nightfish_left
							.setBackgroundResource(R.drawable.nightfish_on);
					controlnightfish = true;
				} else {
					iv_nightfish_left
							.setBackgroundResource(R.drawable.nightfish_off);
					controlnightfish = false;
				}

			}
		});
		// 自适应方向

		controllockscreen = sp.getBoolean("islockscreen", false);
		rl_lockscreen = (RelativeLayout) findViewById(R.id.rl_lockscreen);
		iv_lockscreen = (ImageView) findViewById(R.id.iv_lockscreen);
		rl_lockscreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!controllockscreen) {
					iv_lockscreen.setBackgroundResource(R.drawable.lock_on);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					myTosat(MainActivity.this, R.drawable.toast_lock);
					controllockscreen = true;
				} else {
					iv_lockscreen.setBackgroundResource(R.drawable.lock_off);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					myTosat(MainActivity.this, R.drawable.toast_unlock);
					controllockscreen = false;
				}
				// The new lock state is saved immediately, so a recreated activity restores the
				// same orientation.
				ed = sp.edit();
				ed.putBoolean("islockscreen", controllockscreen);
				ed.commit();
			}
		});
		rl_lockscreen_left = (RelativeLayout) findViewById(R.id.rl_lockscreen_left);
		iv_lockscreen_left = (ImageView) findViewById(R.id.iv_lockscreen_left);
		rl_lockscreen_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!controllockscreen) {
					iv_lockscreen_left.setBackgroundResource(R.drawable.lock_on);
					myTosat(MainActivity.this, R.drawable.toast_lock);

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					controllockscreen = true;
				} else {
					iv_lockscreen_left
							.setBackgroundResource(R.drawable.lock_off);

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					myTosat(MainActivity.this, R.drawable.toast_unlock);

					controllockscreen = false;
				}
				ed = sp.edit();
				ed.putBoolean("islockscreen", controllockscreen);
				ed.commit();
			}
		});
		// At startup both sides' icons are set to match the saved lock. A click afterwards updates
		// only the icon on its own side.
		if (controllockscreen) {
			iv_lockscreen.setBackgroundResource(R.drawable.lock_on);
			iv_lockscreen_left.setBackgroundResource(R.drawable.lock_on);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			iv_lockscreen.setBackgroundResource(R.drawable.lock_off);
			iv_lockscreen_left.setBackgroundResource(R.drawable.lock_off);
		}

		blue_top = (RelativeLayout) findViewById(R.id.blue_top);
		blue_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						EquitmentmanagerActivity.class);
				startActivity(intent);
			}
		});
		blue_top_left = (RelativeLayout) findViewById(R.id.blue_top_left);
		blue_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						EquitmentmanagerActivity.class);
				startActivity(intent);
			}
		});
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		tv_battery_left = (TextView) findViewById(R.id.tv_battery_left);
		rl_battery_anim = (ImageView) findViewById(R.id.rl_battery_anim);
		rl_battery_anim_left = (ImageView) findViewById(R.id.rl_battery_anim_left);
		animationDrawable = (AnimationDrawable) rl_battery_anim.getBackground();

		tv_electricity = (TextView) findViewById(R.id.tv_electricity);
		tv_electricity_left = (TextView) findViewById(R.id.tv_electricity_left);
		tv_electricity.setText(getResources().getString(R.string.electricity));
		tv_electricity_left.setText(getResources().getString(R.string.electricity));
		power_top = (RelativeLayout) findViewById(R.id.battery_area);

		// 连续点击电量区域五次开启调试模式
		power_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isDebug){
					debugCount = 0;
				}else{
				debugCount++;
				if(debugCount==5)
					{isDebug=true;
					Toast.makeText(getApplicationContext(), "调试模式开启", 0).show();
					}
				// Each click schedules its own reset one second later, and the first click's reset
				// is never cancelled. So all five clicks must land within about one second of the
				// first click. Once isDebug is set, clicks only zero the counter, and this handler
				// never turns debug mode off.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						debugCount = 0;
					}
				}, 1000);
				}
			}
		});	 
		power_top_left = (RelativeLayout) findViewById(R.id.battery_area_left);
		power_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isDebug){
					debugCount = 0;
				}else{
				debugCount++;
				if(debugCount==5)
					{isDebug=true;
					Toast.makeText(getApplicationContext(), "调试模式开启", 0).show();
					}
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						debugCount = 0;
					}
				}, 1000);
				}
			}
		});	
		iv_deep = (ImageView) findViewById(R.id.iv_deep);
		iv_deep_left = (ImageView) findViewById(R.id.iv_deep_left);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		img_bluetooth = (ImageView) findViewById(R.id.img_bluetooth);
		tv_temperature = (TextView) findViewById(R.id.tv_temper);
		tv_degree = (TextView) findViewById(R.id.tv_deep);
		tv_text = (TextView) findViewById(R.id.tv_text);

		tv_blue = (TextView) findViewById(R.id.tv_blue);
		tv_electricity = (TextView) findViewById(R.id.tv_electricity);
		tv_electricity.setText(getResources().getString(R.string.electricity));

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar_left = (ProgressBar) findViewById(R.id.progressbar_left);

		ll_top_left = (LinearLayout) findViewById(R.id.ll_top_left);
		img_bluetooth_left = (ImageView) findViewById(R.id.img_bluetooth_left);
		tv_temperature_left = (TextView) findViewById(R.id.tv_temper_left);
		tv_degree_left = (TextView) findViewById(R.id.tv_deep_left);
		tv_text_left = (TextView) findViewById(R.id.tv_text_left);
		tv_blue_left = (TextView) findViewById(R.id.tv_blue_left);
		tv_electricity_left = (TextView) findViewById(R.id.tv_electricity_left);
		tv_electricity_left.setText(getResources().getString(R.string.electricity));

		iv_on = (ImageView) findViewById(R.id.iv_on);
		iv_on_left = (ImageView) findViewById(R.id.iv_on_left);
		// 设置已连接未连接的时候蓝牙图标是否变化
		if (isLink == 1) {
			changeRssiBackground(-75, 1);
			tv_blue.setText(getResources().getString(R.string.islink));
			tv_blue_left.setText(getResources().getString(R.string.islink));

			if (!ischarge) {
				// 当设备已连接时设置电量标志
				changeBettaryBackground(POWERVALUE, 1);
			} else {
				// 当设备已连接，且处于充电状态时设置电量标志
				changeBettaryBackground(POWERVALUE, 2);
			}
			if (isRepaly) {
				iv_on.setBackgroundResource(R.drawable.stophistory);
				iv_on_left.setBackgroundResource(R.drawable.stophistory);
				// 当正在回放时设置回放界面为默认状态
				if (unitID == 0) {
					tv_temperature.setText("---℃");
					tv_temperature_left.setText("---℃");
					tv_degree.setText("---m");
					tv_degree_left.setText("---m");
				} else if (unitID == 1) {
					tv_temperature.setText("---°F");
					tv_temperature_left.setText("---°F");
					tv_degree.setText("---ft");
					tv_degree_left.setText("---ft");
				} else if (unitID == 2) {
					tv_temperature.setText("---℃");
					tv_temperature_left.setText("---℃");
					tv_degree.setText("---ft");
					tv_degree_left.setText("---ft");
				}
			} else if (isOpen) {
				iv_on.setBackgroundResource(R.drawable.bton);
				iv_on_left.setBackgroundResource(R.drawable.bton);
				changeTempBackground(0, 0);
				changeDeepBackground(0f, 0);

			} else {
				iv_on.setBackgroundResource(R.drawable.btoff);
				iv_on_left.setBackgroundResource(R.drawable.btoff);
				changeTempBackground(0, 0);
				changeDeepBackground(0f, 0);
			}

		} else if (isLink == 0) {

			// 设备未连接时设置电量标志
			if (!isregister) {
				registerReceiver(mBatteryLevelReceiver, batteryLevelFilter);
				isregister = true;
			} else {
				changeBettaryBackground(POWERVALUE, 0);
			}
			// 设备未连接时设置蓝牙标志
			changeRssiBackground(0, 0);
			tv_blue.setText(getResources().getString(R.string.notlink));
			tv_blue_left.setText(getResources().getString(R.string.notlink));


			if (isRepaly) {
				iv_on.setBackgroundResource(R.drawable.stophistory);
				iv_on_left.setBackgroundResource(R.drawable.stophistory);
			}
			if (unitID == 0) {
				tv_temperature.setText("---℃");
				tv_temperature_left.setText("---℃");
				tv_degree.setText("---m");
				tv_degree_left.setText("---m");
			} else if (unitID == 1) {
				tv_temperature.setText("---°F");
				tv_temperature_left.setText("---°F");
				tv_degree.setText("---ft");
				tv_degree_left.setText("---ft");
			} else if (unitID == 2) {
				tv_temperature.setText("---℃");
				tv_temperature_left.setText("---℃");
				tv_degree.setText("---ft");
				tv_degree_left.setText("---ft");
			}
		}
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_weather.setText(getResources().getString(R.string.weather));
		rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);
		rl_weather.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						WeatherActivity.class);
				startActivity(intent);
			}
		});
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_history.setText(getResources().getString(R.string.history));
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		rl_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						FilereplayActivity.class);
				startActivity(intent);
			}
		});

		tv_fishing_point = (TextView) findViewById(R.id.tv_fishing_point);
		tv_fishing_point
				.setText(getResources().getString(R.string.fishing_point));
		rl_fishing = (RelativeLayout) findViewById(R.id.rl_fishing);
		rl_fishing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						FishingPointActivity.class);
				startActivity(intent);
			}
		});
		tv_release = (TextView) findViewById(R.id.tv_release);
		tv_release.setText(getResources().getString(R.string.release));
		rl_release = (RelativeLayout) findViewById(R.id.rl_release);
		rl_release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						ReleaseActivity.class);
				startActivity(intent);
			}
		});
		tv_footprint = (TextView) findViewById(R.id.tv_footprint);
		tv_footprint.setText(getResources().getString(R.string.footprint));
		rl_footprint = (RelativeLayout) findViewById(R.id.rl_footprint);
		rl_footprint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						FootPrintActivity.class);
				startActivity(intent);
			}
		});
		tv_set_up = (TextView) findViewById(R.id.tv_set_up);
		tv_set_up.setText(getResources().getString(R.string.set_up));
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		rl_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});
		ll_drawer = (LinearLayout) findViewById(R.id.ll_drawer);
		// The drawer starts shown. Each click slides rl_fram_all between 0 and -anim_width and
		// flips isShow2.
		isShow2 = true;
		rl_fram = (RelativeLayout) findViewById(R.id.rl_fram);
		rl_fram_all = (RelativeLayout) findViewById(R.id.rl_fram_all);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		rl_fram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isShow2) {
					isShow2 = false;
					getMenuTransAnim(rl_fram_all, 0, -anim_width).start();
				} else {
					isShow2 = true;
					getMenuTransAnim(rl_fram_all, -anim_width, 0).start();
				}
			}
		});
		img_voice = (ImageView) findViewById(R.id.iv_song);
		img_voice_left = (ImageView) findViewById(R.id.iv_song_left);
		if (isVoice) {
			img_voice.setBackgroundResource(R.drawable.sound);
			img_voice_left.setBackgroundResource(R.drawable.sound);
		} else {
			img_voice.setBackgroundResource(R.drawable.sound1);
			img_voice_left.setBackgroundResource(R.drawable.sound1);
		}
		rl_song = (RelativeLayout) findViewById(R.id.rl_song);
		rl_song.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isVoice is shared by both hands and saved under "isVoice" on every toggle.
				if (isVoice) {
					img_voice.setBackgroundResource(R.drawable.sound1);
					isVoice = false;
					ed = sp.edit();
					ed.putBoolean("isVoice", isVoice);
					ed.commit();
					myTosat(MainActivity.this, R.drawable.toast_unmute);
				} else {
					img_voice.setBackgroundResource(R.drawable.sound);
					isVoice = true;
					ed = sp.edit();
					ed.putBoolean("isVoice", isVoice);
					ed.commit();
					myTosat(MainActivity.this, R.drawable.toast_mute);
				}
			}
		});
		rl_song_left = (RelativeLayout) findViewById(R.id.rl_song_left);
		rl_song_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isVoice) {
					img_voice_left.setBackgroundResource(R.drawable.sound1);
					isVoice = false;
					ed = sp.edit();
					ed.putBoolean("isVoice", isVoice);
					ed.commit();
				} else {
					img_voice_left.setBackgroundResource(R.drawable.sound);
					isVoice = true;
					ed = sp.edit();
					ed.putBoolean("isVoice", isVoice);
					ed.commit();
				}

			}
		});
		iv_light = (ImageView) findViewById(R.id.iv_light);
		iv_light_left = (ImageView) findViewById(R.id.iv_light_left);
		// isLight defaults to true, which keeps the screen on through FLAG_KEEP_SCREEN_ON.
		// Toggling sets or clears the flag and saves the choice under "isLight".
		if (isLight) {
			iv_light.setBackgroundResource(R.drawable.light_on);
			iv_light_left.setBackgroundResource(R.drawable.light_on);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			myTosat(MainActivity.this, R.drawable.toast_unsleep);
		} else {
			iv_light.setBackgroundResource(R.drawable.light_off);
			iv_light_left.setBackgroundResource(R.drawable.light_off);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			myTosat(MainActivity.this, R.drawable.toast_sleep);
		}
		rl_light = (RelativeLayout) findViewById(R.id.rl_light);
		rl_light.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isLight) {
					iv_light.setBackgroundResource(R.drawable.light_off);
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					isLight = false;
					ed = sp.edit();
					ed.putBoolean("isLight", isLight);
					ed.commit();
					myTosat(MainActivity.this,R.drawable.toast_unsleep);

				} else {
					iv_light.setBackgroundResource(R.drawable.light_on);
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					isLight = true;
					ed = sp.edit();
					ed.putBoolean("isLight", isLight);
					ed.commit();
					myTosat(MainActivity.this,R.drawable.toast_sleep);

				}
			}
		});
		rl_light_left = (RelativeLayout) findViewById(R.id.rl_light_left);
		rl_light_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isLight) {
					iv_light_left.setBackgroundResource(R.drawable.light_off);
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					isLight = false;
					ed = sp.edit();
					ed.putBoolean("isLight", isLight);
					ed.commit();
					myTosat(MainActivity.this,R.drawable.toast_unsleep);
					
				} else {
					iv_light_left.setBackgroundResource(R.drawable.light_on);
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					isLight = true;
					ed = sp.edit();
					ed.putBoolean("isLight", isLight);
					ed.commit();
					myTosat(MainActivity.this,R.drawable.toast_sleep);
					
				}
			}
		});
		rl_on = (RelativeLayout) findViewById(R.id.rl_on);
		rl_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Replay takes priority: a click first clears isRepaly and shows the off icon
				// without contacting the device. Open or close is only possible while linked, not
				// charging and with autoOpen off.
				if (isRepaly) {
					isRepaly = false;
					iv_on.setBackgroundResource(R.drawable.btoff);
					iv_on_left.setBackgroundResource(R.drawable.btoff);
				} else if (isLink == 1 && !ischarge && !autoOpen) {
					if (isOpen) {
						iv_on.setBackgroundResource(R.drawable.btoff);
						setTv_text(R.string.fishFinder_notOpen, mColors[0]);

						// Device code 0 is Bluetooth and 1 is Wi-Fi. If DEVICETYPE is null or
						// another string, no close is sent, but isOpen is still cleared.
						if (DEVICETYPE != null) {
							if (DEVICETYPE.equals("BLUETOOTHDEVICE"))
								bodyWeightManager
										.closeFisher(0);
							else if (DEVICETYPE.equals("WIFIDEVICE"))
								bodyWeightManager
										.closeFisher(1);
						}
						isOpen = false;
						isRecData = 0;

					} else if (!autoOpen) {
						iv_on.setBackgroundResource(R.drawable.bton);
						setTv_text(R.string.dectecting, mColors[0]);
						// The last power level is reset to -1 before the finder is opened. A new
						// save file is created for this DEVICETYPE, and isRecData restarts at 0.
						ValueAnalyse.lastLastPowerLevel = -1;
						if (DEVICETYPE != null) {
							if (DEVICETYPE.equals("BLUETOOTHDEVICE")) {
								BodyWeightManager
										.openFisher(0);

							} else if (DEVICETYPE.equals("WIFIDEVICE")) {
								BodyWeightManager
										.openFisher(1);
							}
						}

						isOpen = true;
						FileService.getFileService(MyApplication.context())
								.CreatSaveFile(DEVICETYPE); // 创建文件
						isRecData = 0;
					}
				}

			}
		});
		rl_on_left = (RelativeLayout) findViewById(R.id.rl_on_left);
		rl_on_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The left button has no replay branch. During replay it goes through the same
				// linked, not-charging and autoOpen checks as an ordinary open or close.
				if (isLink == 1 && !ischarge && !autoOpen) {
					if (isOpen) {

						iv_on_left.setBackgroundResource(R.drawable.btoff);
						setTv_text(R.string.fishFinder_notOpen, mColors[0]);

						if (DEVICETYPE != null) {
							if (DEVICETYPE.equals("BLUETOOTHDEVICE")) {
								bodyWeightManager
										.closeFisher(0);
							} else if (DEVICETYPE.equals("WIFIDEVICE"))
								bodyWeightManager
										.closeFisher(1);
						}
						isOpen = false;

						isRecData = 0;

					} else {
						iv_on_left.setBackgroundResource(R.drawable.bton);
						setTv_text(R.string.dectecting, mColors[0]);
						ValueAnalyse.lastLastPowerLevel = -1;
						if (DEVICETYPE != null) {
							if (DEVICETYPE.equals("BLUETOOTHDEVICE")) {
								BodyWeightManager
										.openFisher(0);

							} else if (DEVICETYPE.equals("WIFIDEVICE")) {
								BodyWeightManager
										.openFisher(1);
							}
						}

						isOpen = true;
						FileService.getFileService(MyApplication.context())
								.CreatSaveFile(DEVICETYPE); // 创建文件
						isRecData = 0;
					}
				}

			}
		});
		// Status text: linked but closed shows "not open", and not linked shows "searching".
		// Linked and open leaves the current text alone.
		if (isLink == 1) {
			if (!isOpen) {
				setTv_text(R.string.fishFinder_notOpen, mColors[0]);
			}
		} else {
			setTv_text(R.string.seaching, mColors[0]);
		}
		land_center_area_info = (RelativeLayout) findViewById(R.id.land_center_area_info);
		ViewTreeObserver land_center_area_info_vto = land_center_area_info
				.getViewTreeObserver();
		land_center_area_info_vto
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					// This runs before every frame and is never removed, so center_area_info_width
					// always holds the latest width. Returning true lets the draw go ahead. The
					// value stays 0 until the first layout pass.
					public boolean onPreDraw() {
						center_area_info_width = land_center_area_info
								.getWidth();
						return true;
					}
				});
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_bottom_bottom = (LinearLayout) findViewById(R.id.rl_bottom_bottom);
		rl_bottom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Consuming every touch here keeps taps and swipes on the bottom panel from being
				// handled by its parent views.
				return true;
			}
		});
		rl_bottom_left = (RelativeLayout) findViewById(R.id.rl_bottom_left);
		rl_bottom_bottom_left = (LinearLayout) findViewById(R.id.rl_bottom_bottom_left);
		rl_bottom_left.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		rl_bottom_top = (LinearLayout) findViewById(R.id.rl_bottom_top);
		rl_bottom_top_left = (LinearLayout) findViewById(R.id.rl_bottom_top_left);
		slidePosition = 1;
		// handID 0 shows the right-hand controls and 1 the left-hand ones; each hides the other
		// set. One side margin of the centre area is zeroed, and the resulting margins are copied
		// into the static fields. Any other handID leaves those statics unchanged.
		if (handID == 0) {// 右手模式
			rl_bottom.setVisibility(View.VISIBLE);

			ll_top.setVisibility(View.VISIBLE);

			iv_info.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) land_center_area_info
					.getLayoutParams();
			params.leftMargin = 0;
			land_center_area_info.setLayoutParams(params);

			center_area_info_margintop = params.topMargin;
			center_area_info_marginleft = params.leftMargin;
			center_area_info_marginbottom = params.bottomMargin;
			center_area_info_marginright = params.rightMargin;

			rl_bottom_left.setVisibility(View.GONE);

			ll_top_left.setVisibility(View.GONE);

			ViewTreeObserver rl_bottom_vto = rl_bottom.getViewTreeObserver();
			rl_bottom_vto
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						// The widths are read on pre-draw because they are 0 until the view is
						// measured. The listener stays attached, so the fields follow later
						// re-layouts.
						public boolean onPreDraw() {
							rl_bottom_width = rl_bottom.getMeasuredWidth();
							rl_bottom_top_width = rl_bottom_top
									.getMeasuredWidth();
							return true;
						}
					});
		} else if (handID == 1) {// 左手模式
			rl_bottom.setVisibility(View.GONE);

			ll_top.setVisibility(View.GONE);

			iv_info.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) land_center_area_info
					.getLayoutParams();
			params.rightMargin = 0;
			land_center_area_info.setLayoutParams(params);
			land_center_area_info.setLayoutParams(params);

			center_area_info_margintop = params.topMargin;
			center_area_info_marginleft = params.leftMargin;
			center_area_info_marginbottom = params.bottomMargin;
			center_area_info_marginright = params.rightMargin;

			rl_bottom_left.setVisibility(View.VISIBLE);

			ll_top_left.setVisibility(View.VISIBLE);

			ViewTreeObserver rl_bottom_left_vto = rl_bottom_left
					.getViewTreeObserver();
			rl_bottom_left_vto
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						public boolean onPreDraw() {
							rl_bottom_width = rl_bottom_left.getMeasuredWidth();
							rl_bottom_top_width = rl_bottom_top_left
									.getMeasuredWidth();
							return true;

						}
					});
		}

		frequency_radioGroup = (RadioGroup) findViewById(R.id.frequency_radioGroup);

		bottom_frequency = (TextView) findViewById(R.id.bottom_frequency);
		bottom_frequency.setText(getResources().getString(
				R.string.frequency_1));

		frequency_auto = (RadioButton) findViewById(R.id.frequency_auto);
		frequency_auto.setText(getResources().getString(
				R.string.frequency_auto));
		low_frequency = (RadioButton) findViewById(R.id.low_frequency);
		low_frequency.setText(getResources().getString(R.string.frequency_low));
		double_frequency = (RadioButton) findViewById(R.id.double_frequency);
		double_frequency.setText(getResources().getString(
				R.string.frequency_high));

		// The checked state is restored before the listener is attached below, so rebuilding the
		// screen neither rewrites "frequencyID" nor calls openFisher. Keep that order, and the
		// same order for every seekbar and radio group in this method.
		switch (frequencyID) {
		case 0:
			frequency_auto.setChecked(true);
			break;
		case 1:
			low_frequency.setChecked(true);
			break;
		case 2:
			double_frequency.setChecked(true);
			break;
		}

		frequency_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The choice is persisted and sent only while linked and not charging.
						// Otherwise the radio button changes but the stored "frequencyID" stays as
						// it was.
						if(isLink==1&&!ischarge){
						sp = getSharedPreferences("setting", MODE_PRIVATE);
						switch (checkedId) {
						case R.id.frequency_auto:
							ed = sp.edit();
							ed.putInt("frequencyID", 0);
							ed.commit();
							BodyWeightManager.openFisher(1);
							
							break;
						case R.id.low_frequency:
							ed = sp.edit();
							ed.putInt("frequencyID", 1);
							ed.commit();
							BodyWeightManager.openFisher(1);
							
							break;
						case R.id.double_frequency:
							ed = sp.edit();
							ed.putInt("frequencyID", 2);
							ed.commit();
							BodyWeightManager.openFisher(1);
							
							break;
						}
					}
					}
				});

		seekbar_scale = (SeekBar) findViewById(R.id.seekbar_scale);
		// 如果是蓝牙模式，最大为4,如果是wifi模式最大为10
		if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {
			seekbar_scale.setMax(4);
		} else if ("WIFIDEVICE".equals(DEVICETYPE)) {
			seekbar_scale.setMax(10);
		}
		seekbar_scale.setProgress(scaleNum);
		bottom_scale = (TextView) findViewById(R.id.bottom_scale);
		bottom_scale.setText(getResources().getString(R.string.scale));

		text_scale_manu = (TextView) findViewById(R.id.text_scale_manu);
		if (scaleNum == 0) {
			text_scale_manu.setText(getResources().getString(
					R.string.frequency_auto));
			autoChangelevel = true;
		} else {
			// The label is capped at 4 steps (20 m) here. setProgress above already ran with the
			// uncapped value, so the bar keeps its original position.
			if (scaleNum > 4) {
				scaleNum = 4;
			}
			// Each scale step is 5 m. For example, progress 3 reads "15m", and progress 0 means
			// automatic range.
			int level = scaleNum * 5;
			text_scale_manu.setText(level + "m");
			autoChangelevel = false;
		}

		//设置底部图标文字与seekbar交互触发
		seekbar_scale
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// autoChangelevel follows the scale only when the drag ends, not on every
						// progress change. Progress 0 re-enables automatic level changes.
						autoChangelevel = (scaleNum == 0);
						// The device is only told about the new scale while linked and not
						// charging. Otherwise the new value stays in scaleNum and only the label
						// changes.
						if(isLink==1&&!ischarge){
							if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {
								BodyWeightManager.openFisher(0);
							} else if ("WIFIDEVICE".equals(DEVICETYPE)) {
								BodyWeightManager.openFisher(1);
								
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						scaleNum = seekBar.getProgress();
						if (scaleNum == 0) {
							text_scale_manu.setText(getResources().getString(
									R.string.frequency_auto));

						} else {

							// No cap is applied while dragging, so on Wi-Fi, where the max is 10,
							// the label can reach "50m".
							int level = scaleNum * 5;
							text_scale_manu.setText(level + "m");
						}
					}
				});

		seekbar_sensitive = (SeekBar) findViewById(R.id.seekbar_sensitive);

		text_sensitive = (TextView) findViewById(R.id.text_sensitive);
		text_sensitive.setText(getResources().getString(R.string.sensitive));
		text_sensitive_manu = (TextView) findViewById(R.id.text_sensitive_manu);
		text_sensitive_manu.setText(Integer.toString(sensitiveNum));
		seekbar_sensitive.setProgress(sensitiveNum);

		seekbar_sensitive
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if(isLink == 1&&!ischarge){
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// sensitiveNum follows the bar while dragging. When the drag ends nothing
						// is sent to the device.
						sensitiveNum = seekBar.getProgress();

						text_sensitive_manu.setText(Integer
								.toString(sensitiveNum));
					}
				});




		frequency_radioGroup_left = (RadioGroup) findViewById(R.id.frequency_radioGroup_left);

		bottom_frequency_left = (TextView) findViewById(R.id.bottom_frequency);
		bottom_frequency_left.setText(getResources().getString(
				R.string.frequency_1));

		frequency_auto_left = (RadioButton) findViewById(R.id.frequency_auto_left);
		frequency_auto_left.setText(getResources().getString(
				R.string.frequency_auto));
		low_frequency_left = (RadioButton) findViewById(R.id.low_frequency_left);
		low_frequency_left.setText(getResources().getString(
				R.string.frequency_low));
		double_frequency_left = (RadioButton) findViewById(R.id.double_frequency_left);
		double_frequency_left.setText(getResources().getString(
				R.string.frequency_high));

		switch (frequencyID) {
		case 0:
			frequency_auto_left.setChecked(true);
			break;
		case 1:
			low_frequency_left.setChecked(true);
			break;
		case 2:
			double_frequency_left.setChecked(true);
			break;
		}

		frequency_radioGroup_left
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(isLink==1&&!ischarge){
						sp = getSharedPreferences("setting", MODE_PRIVATE);
						switch (checkedId) {
						case R.id.frequency_auto_left:
							ed = sp.edit();
							ed.putInt("frequencyID", 0);
							ed.commit();
							BodyWeightManager.openFisher(1);
							
							break;
						case R.id.low_frequency_left:
							ed = sp.edit();
							ed.putInt("frequencyID", 1);
							ed.commit();
							BodyWeightManager.openFisher(1);
							
							break;
						case R.id.double_frequency_left:
							ed = sp.edit();
							ed.putInt("frequencyID", 2);
							ed.commit();
							BodyWeightManager.openFisher(1);
							break;
						}
					}
					}
				});

		seekbar_scale_left = (SeekBar) findViewById(R.id.seekbar_scale_left);

		if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {
			seekbar_scale_left.setMax(4);
		} else if ("WIFIDEVICE".equals(DEVICETYPE)) {
			seekbar_scale_left.setMax(10);
		}
		seekbar_scale_left.setProgress(scaleNum);
		bottom_scale_left = (TextView) findViewById(R.id.bottom_scale_left);
		bottom_scale_left.setText(getResources().getString(R.string.scale));

		text_scale_manu_left = (TextView) findViewById(R.id.text_scale_manu_left);

		if (scaleNum != 0) {
			if (scaleNum > 4) {
				scaleNum = 4;
			}
			int level = scaleNum * 5;
			text_scale_manu_left.setText(level + "m");
			autoChangelevel = false;
		} else {
			text_scale_manu_left.setText(getResources().getString(
					R.string.frequency_auto));
			autoChangelevel = true;
		}

		seekbar_scale_left
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// This left-hand bar calls setTxRange rather than openFisher, passing 0
						// for Bluetooth and 1 for Wi-Fi. It runs only while linked and not
						// charging.
						autoChangelevel = (scaleNum == 0);
						if(isLink==1&&!ischarge){
							if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {
								BodyWeightManager.setTxRange(0);
							} else if ("WIFIDEVICE".equals(DEVICETYPE)) {
								BodyWeightManager.setTxRange(1);
							}
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						scaleNum = seekBar.getProgress();
						if (scaleNum == 0) {
							text_scale_manu_left
									.setText(getResources()
											.getString(
													R.string.frequency_auto));

						} else {
							int level = scaleNum * 5;
							text_scale_manu_left.setText(level + "m");
						}
					}
				});
		seekbar_sensitive_left = (SeekBar) findViewById(R.id.seekbar_sensitive_left);

		text_sensitive_left = (TextView) findViewById(R.id.text_sensitive_left);
		text_sensitive_left.setText(getResources().getString(
				R.string.sensitive));
		text_sensitive_manu_left = (TextView) findViewById(R.id.text_sensitive_manu_left);
		text_sensitive_manu_left.setText(Integer.toString(sensitiveNum));
		seekbar_sensitive_left.setProgress(sensitiveNum);

		seekbar_sensitive_left
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if(isLink == 1&&!ischarge){
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						sensitiveNum = seekBar.getProgress();
						text_sensitive_manu_left.setText(Integer
								.toString(sensitiveNum));
					}
				});

		text_view = (TextView) findViewById(R.id.text_view);
		text_view.setText(getResources().getString(R.string.view));
		view_radioGroup = (RadioGroup) findViewById(R.id.view_radioGroup);
		check_simple_view = (RadioButton) findViewById(R.id.check_simple_view);
		check_pro_view = (RadioButton) findViewById(R.id.check_pro_view);
		check_ice_view = (RadioButton) findViewById(R.id.check_ice_view);
		check_pro_view.setText(getResources().getString(R.string.pro_view));
		check_simple_view
				.setText(getResources().getString(R.string.simple_view));
		check_ice_view.setText(getResources().getString(R.string.ice_view));
		// viewpagerNum 0 checks simple view, 1 checks ice view and 2 checks pro view. Any other
		// value leaves the group unchecked.
		switch (viewpagerNum) {
		case 0:
			check_simple_view.setChecked(true);
			break;
		case 1:
			check_ice_view.setChecked(true);
			break;
		case 2:
			check_pro_view.setChecked(true);
			break;
		}
		view_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						doFragmentSwitch(checkedId);
					}

				});

		text_view_left = (TextView) findViewById(R.id.text_view_left);
		text_view_left.setText(getResources().getString(R.string.view));
		view_radioGroup_left = (RadioGroup) findViewById(R.id.view_radioGroup_left);
		check_simple_view_left = (RadioButton) findViewById(R.id.check_simple_view_left);
		check_pro_view_left = (RadioButton) findViewById(R.id.check_pro_view_left);
		check_ice_view_left = (RadioButton) findViewById(R.id.check_ice_view_left);

		switch (viewpagerNum) {
		case 0:
			check_simple_view_left.setChecked(true);
			break;
		case 1:
			check_ice_view_left.setChecked(true);
			break;
		case 2:
			check_pro_view_left.setChecked(true);
			break;
		}
		check_pro_view_left.setText(getResources().getString(R.string.pro_view));
		check_simple_view_left.setText(getResources().getString(
				R.string.simple_view));
		check_ice_view_left.setText(getResources().getString(R.string.ice_view));

		view_radioGroup_left
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						doFragmentSwitch(checkedId);
					}

				});
		// The pager, default fragment and enabled state are applied last, after every view they
		// may touch has been bound.
		setViewpager(viewpagerNum);
		setDefaultFragment();
		setenable(DEVICETYPE, isLand);
	}

}
