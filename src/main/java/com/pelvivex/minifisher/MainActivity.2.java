package com.pelvivex.minifisher;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
 * Main screen. The public static fields hold device and display state that survives re-creation of
 * this activity, such as on rotation, for as long as the process lives.
 */
public class MainActivity extends FragmentActivity implements
        OnGestureListener {
    private boolean isDebug;
    private int debugCount;
    private Handler handler;

    private RelativeLayout rl_fram_all;
    private RelativeLayout rl_fram;

    private LinearLayout ll_drawer;// 左右滑动布局

    private boolean isregister;
    private RelativeLayout rl_fram_all_left;

    private RelativeLayout rl_fram_left;

    private ImageView iv_arrow_left;
    private ImageView iv_info;
    private ImageView iv_info_left;
    private ImageView fingerimage;
    private RelativeLayout center_area_info;
    private LayoutParams layoutParams_center_area_info;//中间显示区域layoutParams

    private LinearLayout ll_drawer_left;
    private Boolean isShowLeft = true;

    private RadioGroup frequency_radioGroup;
    private RadioGroup view_radioGroup;
    private RadioButton frequency_auto;
    private RadioButton low_frequency;
    private RadioButton double_frequency;
    private RadioButton check_simple_view;
    private RadioButton check_pro_view;
    private RadioButton check_ice_view;
    private TextView text_sensitive;// 调节灵敏度字段显示
    private TextView text_sensitive_manu;// 设置偏差范围的manu
    private TextView text_view;
    private TextView bottom_frequency;
    private TextView bottom_scale;
    private SharedPreferences sp;
    private Editor ed;

    private TextView text_scale_manu;// 调节刻度的manu
    private RelativeLayout blue_top;// 最上方蓝牙是否连接显示的布局
    private RelativeLayout power_top;
    private TextView tv_electricity;
    private TextView tv_text;// 显示正在搜索蓝牙的字段
    public static boolean isOpen = false;// 设备是否开启的变量
    /**
     * When true, the start button cannot open the device by hand; it can only close it.
     */
    public static boolean autoOpen = true;
    public static Boolean isLand = false; //true 横屏  false为竖屏
    /**
     * 0 is simple view, 1 is ice view and 2 is pro view.
     */
    public static int viewpagerNum = 0;



    private boolean controllockscreen = false;// 设置锁屏的变量
    private boolean controlnightfish = false;//夜钓模式
    private ImageView iv_lockscreen;// 锁屏按钮
    private ImageView iv_nightfish;//夜钓模式
    private RelativeLayout rl_lockscreen;// 锁屏按钮所在的布局
    private RelativeLayout rl_nightfish;//夜钓模式按钮布局

    private Boolean isVoice = true;// 声音开关
    private ImageView img_voice;// 声音图标按钮
    private RelativeLayout rl_song;// 定义声音点击的布局
    private ImageView img_bluetooth;// 正在连接蓝牙图片的动画播放旋转动画
    private TextView tv_fishing_point;// 鱼点管理
    private RelativeLayout rl_fishing;// 鱼点管理布局
    private TextView tv_release;// 发布鱼情
    private RelativeLayout rl_release;// 发布鱼情布局
    private TextView tv_history;// 历史数据
    private RelativeLayout rl_history;// 历史数据布局
    private TextView tv_footprint;// 发现足迹
    private RelativeLayout rl_footprint;// 发现足迹布局
    private TextView tv_weather;// 天气
    private RelativeLayout rl_weather;// 天气布局
    private TextView tv_set_up;
    private RelativeLayout rl_setting;// 设置布局
    private TextView tv_fishing_point_left;// 鱼点管理
    private RelativeLayout rl_fishing_left;// 鱼点管理布局
    private TextView tv_release_left;// 发布鱼情
    private RelativeLayout rl_release_left;// 发布鱼情布局
    private TextView tv_history_left;// 历史数据
    private RelativeLayout rl_history_left;// 历史数据布局
    private TextView tv_footprint_left;// 发现足迹
    private RelativeLayout rl_footprint_left;// 发现足迹布局
    private TextView tv_weather_left;// 天气
    private RelativeLayout rl_weather_left;// 天气布局
    private TextView tv_set_up_left;
    private RelativeLayout rl_setting_left;// 设置布局
    private IntentFilter batteryLevelFilter;// 电量接收
    private BatteryLevelReceiver mBatteryLevelReceiver;
    private ImageView rl_battery_anim;// 电池电量旋转动画
    private AnimationDrawable animationDrawable;// 电池电量播放动画界面
    private ImageView iv_on;// 开关按钮
    private ProgressBar progressbar;// 进度条是否是正在搜索蓝牙
    private RelativeLayout rl_on;// 点击开始设备采集探测的按钮

    private ImageView iv_light;// 是否防止休眠的图片
    private RelativeLayout rl_light;// 是否防止休眠的总布局
    private Boolean isLight = true;

    private TextView tv_temperature; // 设置温度的文本控件
    private ImageView iv_deep;
    private TextView tv_degree;// 设置深度的控件
    private ImageView iv_arrow;// 左右箭头图片
    private SeekBar seekbar_sensitive;// 设置设备感应灵敏度
    private SeekBar seekbar_scale;// 设置设备刻度的variable
    private TextView tv_battery;
    private TextView tv_blue;// 蓝牙连接状态字段
    private LinearLayout rl_top;
    private LinearLayout rl_bottom_bottom;// 下滑布局总布局
    private RelativeLayout rl_bottom;

    private LinearLayout rl_bottom_top;// 底部上方的按钮事件

    /**
     * 1 means connected and 0 means not connected. initview has no branch for other values.
     */
    public static int isLink = 0;// 判断是否连接蓝牙的变量
    public static int isRecData = 0;// 记录是否已经接收到数据
    /**
     * Compared against "BLUETOOTHDEVICE" and "WIFIDEVICE". Any other value skips every
     * device-specific branch.
     */
    public static String DEVICETYPE = "BLUETOOTHDEVICE";// 设备类型
    public static boolean isRepaly = false;// 判断是否回放

    /**
     * 0 means automatic scale. n above 0 means n times 5 metres.
     */
    public static int scaleNum = 0;// 刻度系数
    public static boolean autoChangelevel = true;// 自动切换刻度
    /**
     * Default 3, also used as the slider's starting position.
     */
    public static int sensitiveNum = 3;// 偏差范围
    public static BodyWeightManager bodyWeightManager;
    public static boolean ischarge = false;//充电状态，true充电
    public static int POWERVALUE = 0;
    private int unitID;
    /**
     * Reset to 1 on every initview.
     */
    public int slidePosition = 1;// 滑动位置的变量
    private int handID;
    private int frequencyID = 0;// 通频点变量
    /**
     * Set on every initview from the current screen size, so it changes with orientation.
     */
    public static float rate;

    private int screen_width;
    private int screen_height;

    public static int rl_bottom_margintop;//底部部分离上部边界的距离
    public static int center_area_info_height;
    public static int center_area_info_margintop;
    public static int center_area_info_marginleft;
    public static int center_area_info_marginright;
    public static int center_area_info_marginbottom;

    private int anim_width;
    private Boolean isShow = true;
    /**
     * Index 0, white, is used for every status message set in initview.
     */
    private int[] mColors = new int[]{Color.WHITE, Color.RED};

    /**
     * Builds the main screen from the "setting" preferences and the static device state. It must
     * run after the content view is set, because it looks up every view by id.
     */
    private void initview() {
        Log.e("initview","initview");
        final DisplayMetrics dms = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dms);
        screen_width = dms.widthPixels;
        screen_height = dms.heightPixels;
        // Scale against a 480 x 854 portrait baseline, taking the smaller ratio so content fits
        // both ways. On 1080 x 1920, 2.25 and 2.248 give rate 2.248. The same screen in landscape
        // gives 4.0 and 1.265, so rate is 1.265. The result depends on the orientation at the
        // moment this runs.
        float ratioWidth = screen_width/480f;
        float ratioHeight = screen_height/854f;
        rate = Math.min(ratioWidth,ratioHeight);
        // 通频点设置
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        // A Bluetooth device always resets frequencyID to 0 and saves that, discarding any earlier
        // choice. A Wi-Fi device restores the saved value. Any other DEVICETYPE keeps the field's
        // current value.
        if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {
            frequencyID = 0;
            ed = sp.edit();
            ed.putInt("frequencyID", 0);
            ed.commit();
        } else if ("WIFIDEVICE".equals(DEVICETYPE)) {
            frequencyID = sp.getInt("frequencyID", 0);
        }
        isVoice = sp.getBoolean("isVoice", true);
        isLight = sp.getBoolean("isLight", true);
        int languageID = sp.getInt("languageID", 0);
        Log.e("port_languageID",""+languageID);
        unitID = sp.getInt("unitID", 0);
        handID = sp.getInt("handID", 0);

        // The locale must be applied before any getString call below, or those labels come out in
        // the old language. 0 is simplified Chinese, 1 English, 2 Korean and 3 Japanese. Any other
        // value keeps the current locale.
        if (languageID == 0) {
            Configuration config = this.getResources().getConfiguration();
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
            this.getResources().updateConfiguration(config, dm);

        } else if (languageID == 1) {

            Configuration config = this.getResources().getConfiguration();
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            config.locale = Locale.ENGLISH;
            this.getResources().updateConfiguration(config, dm);
        } else if (languageID == 2) {

            Configuration config = this.getResources().getConfiguration();
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            config.locale = Locale.KOREAN;
            this.getResources().updateConfiguration(config, dm);
        } else if (languageID == 3) {

            Configuration config = this.getResources().getConfiguration();
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            config.locale = Locale.JAPANESE;
            this.getResources().updateConfiguration(config, dm);
        }

        // Disabled, so touches do not trigger the listener below. controlnightfish is never saved,
        // so it starts false in every new instance.
        rl_nightfish = (RelativeLayout)findViewById(R.id.rl_nightfish);
        rl_nightfish.setEnabled(false);
        rl_nightfish.setAlpha(0.5f);
        iv_nightfish = (ImageView)findViewById(R.id.iv_nightfish);
        rl_nightfish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!controlnightfish){
                    iv_nightfish.setBackgroundResource(R.drawable.nightfish_on);
                    controlnightfish = true;
                }else{
                    iv_nightfish.setBackgroundResource(R.drawable.nightfish_off);
                    controlnightfish = false;
                }
            }
        });

        controllockscreen = sp.getBoolean("islockscreen", false);
        rl_lockscreen = (RelativeLayout) findViewById(R.id.rl_lockscreen);
        iv_lockscreen = (ImageView) findViewById(R.id.iv_lockscreen);

        // With the lock on, NOSENSOR stops the screen following device rotation. The state is
        // saved under "islockscreen" and reapplied here on every creation.
        if (controllockscreen) {
            iv_lockscreen.setBackgroundResource(R.drawable.lock_on);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            iv_lockscreen.setBackgroundResource(R.drawable.lock_off);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        rl_lockscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controllockscreen) {
                    iv_lockscreen.setBackgroundResource(R.drawable.lock_on);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    myTosat(MainActivity.this, R.drawable.toast_lock);
                    controllockscreen = true;
                } else {
                    iv_lockscreen.setBackgroundResource(R.drawable.lock_off);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    myTosat(MainActivity.this, R.drawable.toast_unlock);

                    controllockscreen = false;
                }
                // commit writes to disk before returning, on the UI thread.
                ed = sp.edit();
                ed.putBoolean("islockscreen", controllockscreen);
                ed.commit();
            }
        });

        fingerimage = (ImageView) findViewById(R.id.fingerimage);

        blue_top = (RelativeLayout) findViewById(R.id.blue_top);

        blue_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,EquitmentmanagerActivity.class);
                startActivity(intent);
            }
        });

        tv_battery = (TextView) findViewById(R.id.tv_battery);
        rl_battery_anim = (ImageView) findViewById(R.id.rl_battery_anim);

        // The background of rl_battery_anim must be an animation-list drawable in the layout,
        // otherwise this cast throws ClassCastException.
        animationDrawable = (AnimationDrawable) rl_battery_anim
                .getBackground();
        // =============================电量=========================
        tv_electricity = (TextView) findViewById(R.id.tv_electricity);
        tv_electricity.setText(getResources().getString(R.string.electricity));
        power_top = (RelativeLayout) findViewById(R.id.battery_area);
        // Hidden debug switch. Each tap posts its own reset 1000 ms later, so the first tap's
        // reset clears the count one second after that tap. All five taps must therefore land
        // within one second of the first tap in a run. handler must be assigned before the first
        // tap. No tap here turns isDebug back off; once it is on, taps only zero the count.
        power_top.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDebug) {
                    debugCount = 0;
                }else{
                    debugCount++;
                    if (debugCount == 5) {
                        isDebug = true;
                        Toast.makeText(getApplicationContext(), "调试模式开启", Toast.LENGTH_SHORT).show();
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
        // 动画图片
        img_bluetooth = (ImageView) findViewById(R.id.img_bluetooth);
        // 设置温度
        tv_temperature = (TextView) findViewById(R.id.tv_temper);
        // 设置深度
        tv_degree = (TextView) findViewById(R.id.tv_deep);
        iv_deep = (ImageView) findViewById(R.id.iv_deep);

        rl_top = (LinearLayout) findViewById(R.id.rl_top);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        tv_text = (TextView) findViewById(R.id.tv_text);

        // 蓝牙连接字段
        tv_blue = (TextView) findViewById(R.id.tv_blue);

        // 开关按钮
        iv_on = (ImageView) findViewById(R.id.iv_on);

        // When connected, a fixed -75 with level 1 draws the adequate-signal icon.
        if (isLink == 1) { // 设备连接
            changeRssiBackground(-75, 1);// rssi充足状态
            tv_blue.setText(getResources().getString(R.string.islink));

            // 显示电量并更新电量值
            if(ischarge){
                changeBettaryBackground( POWERVALUE,2);
            }else {
                changeBettaryBackground( POWERVALUE,1);
            }
            // unitID 0 is Celsius and metres, 1 is Fahrenheit and feet, 2 is Celsius and feet.
            // Other values leave the texts as the layout set them.
            if (isRepaly) {
                iv_on.setBackgroundResource(R.drawable.stophistory);
                // 在这里判断单位
                // 温度默认单位 摄
                if (unitID == 0) {
                    tv_temperature.setText("---" + "\u2103");
                    tv_degree.setText("---" + "m");
                } else if (unitID == 1) {
                    // 温度默认单位 华
                    tv_temperature.setText("---" + "\u00b0" + "F");
                    tv_degree.setText("---" + "ft");
                } else if (unitID == 2) {
                    // 温度默认单位 摄
                    tv_temperature.setText("---" + "\u2103");
                    tv_degree.setText("---" + "ft");
                }

            } else if (isOpen) {
                iv_on.setBackgroundResource(R.drawable.bton);

                changeTempBackground(0, 0);
                changeDeepBackground(0.0f, 0);

            } else {

                iv_on.setBackgroundResource(R.drawable.btoff);

                changeTempBackground(0, 0);
                changeDeepBackground(0.0f, 0);
            }

        } else if (isLink == 0) {// 设备未连接
            changeRssiBackground(0, 0);// rssi无状态
            tv_blue.setText(getResources().getString(R.string.notlink));
            // isregister is an instance field, so each new activity instance registers the battery
            // receiver again. mBatteryLevelReceiver and batteryLevelFilter must be built before
            // initview runs. On later calls, the icon is redrawn from the last POWERVALUE instead.
            if (!isregister) {
                // 实时更新电量
                registerReceiver(mBatteryLevelReceiver, batteryLevelFilter);
                isregister = true;
            } else {
                changeBettaryBackground( POWERVALUE,0);// 电量状态
            }

            if (isRepaly) {
                iv_on.setBackgroundResource(R.drawable.stophistory);
            }

            if (unitID == 0) {
                tv_temperature.setText("---" + "\u2103");
                tv_degree.setText("---" + "m");
            } else if (unitID == 1) {
                // 温度默认单位 华
                tv_temperature.setText("---" + "\u00b0" + "F");
                tv_degree.setText("---" + "ft");
            } else if (unitID == 2) {
                // 温度默认单位 摄
                tv_temperature.setText("---" + "\u2103");
                tv_degree.setText("---" + "ft");
            }

        }

        // 天气
        tv_weather = (TextView) findViewById(R.id.tv_weather);
        tv_weather.setText(getResources().getString(R.string.weather));

        rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);
        rl_weather.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        WeatherActivity.class);
                startActivity(intent);
            }
        });
        // 历史数据
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_history.setText(getResources().getString(R.string.history));

        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_history.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        FilereplayActivity.class);
                startActivity(intent);

            }


        });

        // 鱼点管理
        tv_fishing_point = (TextView) findViewById(R.id.tv_fishing_point);
        tv_fishing_point.setText(getResources().getString(R.string.fishing_point));
        rl_fishing = (RelativeLayout) findViewById(R.id.rl_fishing);
        rl_fishing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        FishingPointActivity.class);
                startActivity(intent);
            }
        });
        // 发布鱼情
        tv_release = (TextView) findViewById(R.id.tv_release);
        tv_release.setText(getResources().getString(R.string.release));
        rl_release = (RelativeLayout) findViewById(R.id.rl_release);
        rl_release.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        ReleaseActivity.class);
                startActivity(intent);
            }
        });
        // 发现足迹
        tv_footprint = (TextView) findViewById(R.id.tv_footprint);
        tv_footprint.setText(getResources().getString(R.string.footprint));

        rl_footprint = (RelativeLayout) findViewById(R.id.rl_footprint);
        rl_footprint.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        FootPrintActivity.class);
                startActivity(intent);
            }
        });

        // 设置
        tv_set_up = (TextView) findViewById(R.id.tv_set_up);

        tv_set_up.setText(getResources().getString(R.string.set_up));
        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        SettingActivity.class);
                startActivity(intent);
            }
        });

        // 天气
        tv_weather_left = (TextView) findViewById(R.id.tv_weather_left);
        tv_weather_left.setText(getResources().getString(R.string.weather));
        rl_weather_left = (RelativeLayout) findViewById(R.id.rl_weather_left);
        rl_weather_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        WeatherActivity.class);
                startActivity(intent);
            }
        });
        // 历史数据
        tv_history_left = (TextView) findViewById(R.id.tv_history_left);
        tv_history_left
                .setText(getResources().getString(R.string.history));
        rl_history_left = (RelativeLayout) findViewById(R.id.rl_history_left);
        rl_history_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        FilereplayActivity.class);
                startActivity(intent);

            }
        });

        // 鱼点管理
        tv_fishing_point_left = (TextView) findViewById(R.id.tv_fishing_point_left);
        tv_fishing_point_left.setText(getResources().getString(
                R.string.fishing_point));
        rl_fishing_left = (RelativeLayout) findViewById(R.id.rl_fishing_left);
        rl_fishing_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        FishingPointActivity.class);
                startActivity(intent);
            }
        });
        // 发布鱼情
        tv_release_left = (TextView) findViewById(R.id.tv_release_left);
        tv_release_left.setText(getResources().getString(R.string.release));
        rl_release_left = (RelativeLayout) findViewById(R.id.rl_release_left);
        rl_release_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        ReleaseActivity.class);
                startActivity(intent);
            }
        });
        // 发现足迹
        tv_footprint_left = (TextView) findViewById(R.id.tv_footprint_left);
        tv_footprint_left.setText(getResources().getString(R.string.footprint));

        rl_footprint_left = (RelativeLayout) findViewById(R.id.rl_footprint_left);
        rl_footprint_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        FootPrintActivity.class);
                startActivity(intent);
            }
        });

        // 设置
        tv_set_up_left = (TextView) findViewById(R.id.tv_set_up_left);
        tv_set_up_left.setText(getResources().getString(R.string.set_up));
        rl_setting_left = (RelativeLayout) findViewById(R.id.rl_setting_left);
        rl_setting_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        SettingActivity.class);
                startActivity(intent);
            }
        });

        //信息页面的链接跳转，点击info进入到信息页面
        iv_info = (ImageView) findViewById(R.id.iv_info);
        iv_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                       InformationActivity.class);
                startActivity(intent);
            }
        });
        iv_info_left = (ImageView) findViewById(R.id.iv_info_left);
        iv_info_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        InformationActivity.class);
                startActivity(intent);
            }
        });
        isShow = true;
        rl_fram = (RelativeLayout) findViewById(R.id.rl_fram);
        rl_fram_all = (RelativeLayout) findViewById(R.id.rl_fram_all);
        ll_drawer = (LinearLayout) findViewById(R.id.ll_drawer);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow); // 设置箭头

        rl_fram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing slides rl_fram_all right by anim_width. Opening slides it back to 0.
                if (isShow) {
                    // 关闭
                    isShow = false;

                    getMenuTransAnim( rl_fram_all, 0, anim_width).start();

                } else {
                    // 显示
                    isShow = true;

                    getMenuTransAnim( rl_fram_all, anim_width, 0).start();
                }
            }
        });// 画面的中间箭头

        isShowLeft = true;
        rl_fram_all_left = (RelativeLayout) findViewById(R.id.rl_fram_all_left);
        iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
        ll_drawer_left = (LinearLayout) findViewById(R.id.ll_drawer_left);
        rl_fram_left = (RelativeLayout) findViewById(R.id.rl_fram_left);
        rl_fram_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Width is read on every tap because it is only known after layout. With a 200 px
                // drawer, closing slides from 0 to -200 and opening slides back to 0. The result
                // is also stored in anim_width, which the right drawer uses.
                anim_width = ll_drawer_left.getWidth();
                if (isShowLeft) {
                    // 关闭
                    isShowLeft = false;
                    getMenuTransAnim( rl_fram_all_left, 0, -anim_width).start();
                } else {
                    // 显示
                    isShowLeft = true;
                    getMenuTransAnim( rl_fram_all_left, -anim_width, 0).start();
                }
            }
        });
        // 加载声音开关按钮图片
        img_voice = (ImageView) findViewById(R.id.iv_song);
        if (isVoice) {
            img_voice.setBackgroundResource(R.drawable.sound);
        } else {
            img_voice.setBackgroundResource(R.drawable.sound1);
        }

        rl_song = (RelativeLayout) findViewById(R.id.rl_song);

        rl_song.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isVoice) {
                    img_voice.setBackgroundResource(R.drawable.sound1);
                    isVoice = false;
                    ed = sp.edit();
                    ed.putBoolean("isVoice", false);
                    ed.commit();
                    myTosat(MainActivity.this, R.drawable.toast_unmute);
                } else {
                    img_voice.setBackgroundResource(R.drawable.sound);
                    isVoice = true;
                    ed = sp.edit();
                    ed.putBoolean("isVoice", true);
                    ed.commit();
                    myTosat(MainActivity.this, R.drawable.toast_mute);
                }

            }
        });

        // 屏幕常亮开关
        iv_light = (ImageView) findViewById(R.id.iv_light);
        // Window flags belong to this window, so the saved keep-awake choice is reapplied on every
        // creation.
        if (isLight) {
            iv_light.setBackgroundResource(R.drawable.light_on);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            iv_light.setBackgroundResource(R.drawable.light_off);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        rl_light = (RelativeLayout) findViewById(R.id.rl_light);

        rl_light.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isLight) {
                    iv_light.setBackgroundResource(R.drawable.light_off);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isLight = false;
                    ed = sp.edit();
                    ed.putBoolean("isLight", false);
                    ed.commit();
                    myTosat(MainActivity.this, R.drawable.toast_unsleep);
                } else {
                    iv_light.setBackgroundResource(R.drawable.light_on);
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isLight = true;
                    ed = sp.edit();
                    ed.putBoolean("isLight", true);
                    ed.commit();
                    myTosat(MainActivity.this, R.drawable.toast_sleep);
                }
            }
        });
        // 开始采集
        rl_on = (RelativeLayout) findViewById(R.id.rl_on);
        rl_on.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Tapping during replay only ends replay. Otherwise the device is driven only when
                // connected and not charging. If autoOpen is true and the device is closed, a tap
                // hides the progress bar and does nothing else.
                if (isRepaly) { // 停止回放
                    isRepaly = false;
                    iv_on.setBackgroundResource(R.drawable.btoff);
                } else if (isLink == 1 && !ischarge) {
                    progressbar.setVisibility(View.INVISIBLE);// 停止动画

                    if (isOpen) { // 打开状态，点击关闭功能
                        iv_on.setBackgroundResource(R.drawable.btoff);
                        setTv_text(R.string.fishFinder_notOpen,mColors[0]);
                        if (MainActivity.DEVICETYPE != null) {
                            if (MainActivity.DEVICETYPE
                                    .equals("BLUETOOTHDEVICE")) {
                                // Goes through the static bodyWeightManager, which must be
                                // assigned before this tap. 0 selects the Bluetooth path and 1
                                // selects Wi-Fi.
                                bodyWeightManager.closeFisher(0);
                            } else if (MainActivity.DEVICETYPE
                                    .equals("WIFIDEVICE")) {
                                bodyWeightManager.closeFisher(1);
                            }
                        }

                        isOpen = false;// 数据静止刷新
                        // Both closing and opening reset isRecData to 0, so no received data
                        // counts until the next packet arrives.
                        isRecData = 0;
                    } else if (!autoOpen) { // 关闭状态，点击打开操作
                        iv_on.setBackgroundResource(R.drawable.bton);
                        setTv_text(R.string.dectecting,mColors[0]);

                        // Cleared to -1 before opening, so a value left from the previous session
                        // is not carried into the new one.
                        ValueAnalyse.lastLastPowerLevel = -1;

                        if (DEVICETYPE != null) {
                            if (DEVICETYPE.equals("BLUETOOTHDEVICE")) {
                                BodyWeightManager.openFisher(0);
                            } else if (DEVICETYPE.equals("WIFIDEVICE")) {
                                BodyWeightManager.openFisher(1);
                            }
                        }

                        isOpen = true;// 数据开始刷新
                        isRecData = 0;

                        Log.e("MainActivity.DEVICETYPE", "MainActivity.DEVICETYPE "
                                + MainActivity.DEVICETYPE);
                        // Every manual open calls CreatSaveFile with the current device type.
                        FileService.getFileService(MyApplication.context())
                                .CreatSaveFile(MainActivity.DEVICETYPE);

                    }
                }
            }
        });

        rl_bottom = (RelativeLayout)findViewById(R.id.rl_bottom);

        rl_bottom_bottom = (LinearLayout) findViewById(R.id.rl_bottom_bottom);

        // Returning true consumes every touch that reaches rl_bottom, so it never falls through to
        // the views underneath.
        rl_bottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rl_bottom_top = (LinearLayout) findViewById(R.id.rl_bottom_top);

        center_area_info = (RelativeLayout) findViewById(R.id.center_area_info);

        layoutParams_center_area_info = (LayoutParams) center_area_info
                .getLayoutParams();


        // Snapshots of the XML margins, stored in static fields so they can be read after this
        // activity instance is gone. The cast requires the parent to be a RelativeLayout.
        center_area_info_marginbottom = layoutParams_center_area_info.bottomMargin;
        center_area_info_margintop = layoutParams_center_area_info.topMargin;
        center_area_info_marginleft = layoutParams_center_area_info.leftMargin;
        center_area_info_marginright = layoutParams_center_area_info.rightMargin;

        // The cast requires rl_bottom's parent to be a RelativeLayout. The margin is read from
        // layout params as set before any later change.
        RelativeLayout.LayoutParams params = (LayoutParams) rl_bottom.getLayoutParams();
        rl_bottom_margintop = params.topMargin; // 获取margintop的值

        ViewTreeObserver center_area_info_vto = center_area_info.getViewTreeObserver();
        // This listener is never removed, so it runs before every frame and keeps
        // center_area_info_height current. The height reads 0 until the first layout pass.
        // Returning true lets the frame draw.
        center_area_info_vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                center_area_info_height = center_area_info.getHeight();
                return true;
            }
        });// 得到中间显示区域的高度
        slidePosition = 1;
        ViewTreeObserver rl_buttom_vto = rl_bottom.getViewTreeObserver();
        // This listener removes itself on its first pass, so it runs once. The measured heights
        // are read and not kept. Returning true lets that frame draw.
        rl_buttom_vto
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        rl_bottom.getMeasuredHeight();
                        rl_bottom_top.getMeasuredHeight();
                        rl_bottom.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });


        // Status text: connected with autoOpen shows initializing, connected without autoOpen
        // shows not open, and any other isLink value shows searching.
        if (isLink == 1) {// 如果设备已经连接
            if(autoOpen){
                setTv_text(R.string.initing, mColors[0]);
            }else{
                setTv_text(R.string.fishFinder_notOpen, mColors[0]);
            }

        } else {
            setTv_text(R.string.seaching, mColors[0]);
        }

        // handID 0 shows only the right-hand drawer and info icon, and 1 shows only the left-hand
        // ones. Other values keep the XML visibility.
        if (handID == 0) {// 右手模式
            rl_fram_all.setVisibility(View.VISIBLE);
            iv_info.setVisibility(View.VISIBLE);
            iv_info_left.setVisibility(View.GONE);
            rl_fram_all_left.setVisibility(View.GONE);
        } else if (handID == 1) {// 左手模式

            rl_fram_all.setVisibility(View.GONE);
            iv_info.setVisibility(View.GONE);
            iv_info_left.setVisibility(View.VISIBLE);
            rl_fram_all_left.setVisibility(View.VISIBLE);
        }

        frequency_radioGroup = (RadioGroup) findViewById(R.id.frequency_radioGroup);
        bottom_frequency = (TextView) findViewById(R.id.bottom_frequency);
        bottom_frequency.setText(getResources().getString(R.string.frequency_1));
        frequency_auto = (RadioButton) findViewById(R.id.frequency_auto);
        frequency_auto.setText(getResources().getString(R.string.frequency_auto));
        low_frequency = (RadioButton) findViewById(R.id.low_frequency);
        low_frequency.setText(getResources().getString(R.string.frequency_low));

        double_frequency = (RadioButton) findViewById(R.id.double_frequency);
        double_frequency.setText(getResources().getString(R.string.frequency_high));


        // The checked state is set before the listener below is attached, so restoring the saved
        // choice does not write preferences or call openFisher. Keep this order. Values outside 0
        // to 2 leave no button checked.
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
            default:
                break;
        }
        // A change is saved and sent only while connected and not charging. Otherwise the radio
        // moves but frequencyID stays as it was. All three cases make the same openFisher(1) call
        // and differ only in the stored value.
        frequency_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isLink == 1 && !ischarge) {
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
                        default:
                            break;
                    }
                }

            }
        });
        // 设置刻度
        seekbar_scale = (SeekBar) findViewById(R.id.seekbar_scale);
        bottom_scale = (TextView) findViewById(R.id.bottom_scale);
        bottom_scale.setText(getResources().getString(R.string.scale));
        text_scale_manu = (TextView) findViewById(R.id.text_scale_manu);


        // Bluetooth allows 0 to 3 and Wi-Fi 0 to 10. Other device types keep the layout's maximum.
        if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {

            seekbar_scale.setMax(3);

        } else if ("WIFIDEVICE".equals(DEVICETYPE)) {

            seekbar_scale.setMax(10);

        }


        // 0 means automatic scale. 1 to 3 are kept, and anything above 3 is capped at 4. The label
        // is scaleNum times 5 metres, so 2 shows "10m" and 4 shows "20m".
        if (scaleNum != 0) {
            if (scaleNum <= 3) {
                scaleNum = scaleNum;
            } else {
                scaleNum = 4;
            }
            text_scale_manu.setText((scaleNum * 5) + "m");
            autoChangelevel = false;
        } else {
            text_scale_manu.setText(getResources().getString(R.string.frequency_auto));
            autoChangelevel = true;
        }
        Log.e("initview","scaleNum" + scaleNum);
        // setProgress runs before the change listener is attached, so onProgressChanged does not
        // fire for the restored value. Keep this order.
        seekbar_scale.setProgress(scaleNum);

        seekbar_scale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (scaleNum == 0) {
                    text_scale_manu.setText(getResources().getString(R.string.frequency_auto));
                    autoChangelevel = true;

                } else {
                    text_scale_manu.setText((scaleNum * 5) + "m");
                    autoChangelevel = false;
                }

                // The range is sent only when connected and not charging. 0 selects the Bluetooth
                // path and 1 selects Wi-Fi.
                if (isLink == 1 && !ischarge) {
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

            // Runs on every change, so scaleNum and the label follow the thumb while dragging.
            // autoChangelevel and the device range change only on release.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                scaleNum = seekBar.getProgress();
                if (scaleNum == 0) {
                    text_scale_manu
                            .setText(getResources().getString(R.string.frequency_auto));

                } else {
                    text_scale_manu.setText((scaleNum * 5) + "m");

                }
            }

        });

        // 设置灵敏度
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
                        sensitiveNum = seekBar.getProgress();
                        if (isLink == 1 && !ischarge) {
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // sensitiveNum follows the thumb live, and the label shows the raw
                        // progress value.
                        sensitiveNum = seekBar.getProgress();
                        text_sensitive_manu.setText(Integer.toString(sensitiveNum));
                    }
                });

        // 设置视图

        text_view = (TextView) findViewById(R.id.text_view);
        text_view.setText(getResources().getString(R.string.view));
        view_radioGroup = (RadioGroup) findViewById(R.id.view_radioGroup);
        check_simple_view = (RadioButton) findViewById(R.id.check_simple_view);
        check_pro_view = (RadioButton) findViewById(R.id.check_pro_view);
        check_ice_view = (RadioButton) findViewById(R.id.check_ice_view);
        check_pro_view.setText(getResources().getString(R.string.pro_view));
        check_simple_view.setText(getResources().getString(R.string.simple_view));
        check_ice_view.setText(getResources().getString(R.string.ice_view));

        // Restored before the listener is attached, so doFragmentSwitch is not called for the
        // initial selection. 0 is simple, 1 is ice and 2 is pro. Other values leave nothing
        // checked.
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
            default:
                break;
        }

        view_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Receives the radio button's view id, not a 0 to 2 index.
                doFragmentSwitch(checkedId);
            }
        });

        // These run last, after every view above has been looked up and restored.
        setDefaultFragment();

        setViewpager(viewpagerNum);

        setenable(DEVICETYPE,isLand);

    }

}
