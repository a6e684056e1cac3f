package com.pelvivex.minifisher;
import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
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
import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.pgyersdk.update.PgyUpdateManager;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.file.FileService;
import com.pelvivex.minifisher.fishing.FishingPointActivity;
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.manager.DeviceManager;
import com.pelvivex.minifisher.manager.UdpManager;
import com.pelvivex.minifisher.manager.UpdateManager;
import com.pelvivex.minifisher.setting.FilereplayActivity;
import com.pelvivex.minifisher.side.FootPrintActivity;
import com.pelvivex.minifisher.side.ReleaseActivity;
import com.pelvivex.minifisher.side.SettingActivity;
import com.pelvivex.minifisher.side.WeatherActivity;
import com.pelvivex.minifisher.util.DensityUtil;
import com.pelvivex.minifisher.util.WifiUtils;
import com.pelvivex.minifisher.view.Myviewpager_1;
import com.pelvivex.minifisher.view.Myviewpager_2;
import com.pelvivex.minifisher.view.Myviewpager_3;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.utils.DeviceConfig;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Main screen. The public static fields hold device and display state that survives re-creation of
 * this activity, such as on rotation, for as long as the process lives.
 * Most controls exist twice: a right-hand set and a "_left" mirror. Only the set
 * chosen by handID is visible, and both sets read and write the same static state.
 *	<p><strong>Title:</strong>MainActivity</p>
 *	<p>Description: 数据处理核心类</p>
 * */
public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener {

	private String TAG="MainActivity";
	public static final String INTENT_SIMULATOR_STANDARD ="INTENT_SIMULATOR_STANDARD";//标准模式
	public static final String INTENT_SIMULATOR_BOAT ="INTENT_SIMULATOR_BOAT";//船模式
	public static final String INTENT_SIMULATOR_ICE ="INTENT_SIMULATOR_ICE";//（破冰）冰模式 
	public static final String INTENT_HISTORY ="INTENT_HISTORY";//历史记录
	
	/**
	 * Device-type value for Wi-Fi units; DEVICETYPE holds either this or BLUETOOTHDEVICE. Most
	 * comparisons in this class use the literal string rather than this constant, so a change here
	 * must also change those literals.
	 */
	public static final String WIFIDEVICE= "WIFIDEVICE";
	
	// View切换动画
	private boolean isSwitchView=false;//是否切换页面
	/**
	 * Together with instance, holds the most recently created activity; both are assigned near the
	 * end of onCreate, after the first layout is built. Each new instance overwrites them.
	 */
	public static MainActivity MAINACTIVITY;
	
	public static long dataTime=0;
	
	public static String EXTRAS_DEVICE_NAME =null;
	public static String EXTRAS_DEVICE_ADDRESS =null;
	/**
	 * A new AutoConnect is created and started in every onResume and stopped in onPause and
	 * onDestroy. The field is static, so onDestroy stops whatever instance the last resume
	 * created.
	 */
	private static AutoConnect autoConnect=null;
	public static MainActivity instance =null;
	/**
	 * Page index shared across instances: 0 = Myviewpager_1, the simple view or normal page; 1 =
	 * Myviewpager_2 (ice button), the ice view or curve page; 2 = Myviewpager_3 (pro button), the pro
	 * view or performance page.
	 */
	public static int viewpagerNum=0;
	//鱼探是否开启
	public  static  boolean isOpen=false;
	/**
	 * 是否自动开启
	 * When true, the start button cannot open the device by hand; it can only close it.
	 */
	public static boolean autoOpen =true;
	public static boolean autoclose =false;
    /**
     * Captured once in onCreate; setDefaultFragment, replaceFragment and replaceFragment1 build
     * every fragment transaction on it.
     */
    private FragmentManager fragmentManager;
    
    //正常模式
    private Myviewpager_1 fragment_normal;
    //曲线模式
    private Myviewpager_2 fragment_curve;
 
    /**
     * true 横屏  false为竖屏
     * Static, so every instance shares it, and a recreated activity rebuilds its screen from it in
     * initview1. Each show/hide choice and each animation axis branches on it.
     */
    public static Boolean isLand =false;
    
    // 温度，传递全局变量，便于回放记录
    public static int TEMPER =0;
    /**
     * Passed to changeDeepBackground with type 0 when a replay stops. Type 0 only draws
     * placeholders, so its value does not reach the screen there.
     */
    public static float WATERDEEP =0;
    /**
     * Shallow-water threshold in metres. changeDeepBackground compares the depth rounded to one
     * decimal with it, while the simple view compares the raw depth. For example 0.57 rounds to
     * 0.6, so it raises no warning, yet the simple view still drops that sample because 0.57 is
     * below 0.6.
     */
    public static float WATERDEEP_LEAST =0.6f;
    // 记录RSSI，便于回放记录
    public static int RSSI=0;
    /**
     * Battery percentage shown in the top bar. While no device is linked it comes from the phone's
     * battery broadcast. While linked it comes from the getpower broadcast, which falls back to
     * 100 when the extra is missing.
     */
    public static int POWERVALUE=0;
    
	/**
	 * Bounded to 10*2 = 20 entries. On a full LinkedBlockingQueue, offer returns false and put
	 * blocks, so producers must pick one of those behaviours.
	 */
	public static LinkedBlockingQueue<String> Value= new LinkedBlockingQueue<String>(10*2);//存放入队的编码
	public static List<Float> FISHDEEP;
    
    public static Boolean isRealLink =false;
    /**
     * 是否已连接设备: 1 while a device is linked, 0 otherwise (also while searching). initview has no
     * branch for other values. The lifecycle methods open or close the fisher only when this is 1.
     */
    public static int isLink =0;
    // 记录是否已经接收到数据
    public static int isRecData =0;

     /**
      * 设备类型: "BLUETOOTHDEVICE" or "WIFIDEVICE". Any other value skips every device-specific
      * branch. Comparisons put the constant first so a null DEVICETYPE simply matches neither.
      */
     public static String DEVICETYPE =MainActivity.BLUETOOTHDEVICE;
    
    /**
     * 0 auto, 1 low, 2 double, in the order of the three frequency radio buttons. Both initview
     * methods force it to 0 and save it for Bluetooth units, and read the stored value for Wi-Fi
     * units.
     */
    private int frequencyID;//频率设置ID号
    /**
     * 0 is metres with Celsius, 1 is feet with Fahrenheit, 2 is feet with Celsius. Each unit
     * switch in this class has exactly these three branches, so any other value leaves the
     * temperature and depth text as it was.
     */
    private int unitID;//单位设置ID号
    /**
     * Read in onCreate with a default of 1. With 1, every creation of this activity starts a new
     * save file for the current DEVICETYPE.
     */
    public static int filesaveID;
    //0 右手 1 左手
    private int handID;//单双手操作
    
    /**
     * The "setting" preferences file. It is reassigned in several places, including onFling, which
     * reads it through the application context.
     */
    private SharedPreferences sp;
    
    public static String replayFileName ="";
    
    // 是否在回放
    public static boolean isRepaly =false;
    
    /**
     * Push-messaging agent, started in onCreate; its registration id is written to the log.
     */
    private PushAgent mPushAgent;

    /**
     * The "device" preferences file; onCreate reads the stored device type from it unless a replay
     * is running.
     */
    private SharedPreferences sp_device;
    
    public static int AutoDisconnectTimeDelay =3000;//自动断开时间
    public static int AutoConnectTaskScanDealy =5000;//初始自动连接前的扫描时间

    public static boolean isDrawOrg=true;//是否绘制原始数据
    public static boolean isDrawFite=true;//是否绘制过滤数据
    
    // 刻度系数: 0 means automatic scale. n above 0 means n times 5 metres.
    public static int scaleNum=0;
    
	// 自动切换刻度
	public static boolean autoChangelevel =true;
    /**
     * 偏差范围. Default 3, also used as the slider's starting position: the starting sensitivity
     * shown on both sensitivity bars.
     */
    public static int sensitiveNum=3;
    //充电状态，true充电
    public static boolean ischarge =false;
    /**
     * Cleared in onCreate because statics outlive an activity instance. The out-of-water broadcast
     * handled below does not set it; that handler only blinks the warning text.
     */
    public static boolean  isOutOfWater=false;
   /**
    * Gates the swipes that slide the bottom panel. ConnectReceive sets it when a Wi-Fi unit
    * connects; disconnect and onCreate clear it. isDebug bypasses it in onFling.
    */
   private boolean enableFling;
    
   // 蓝牙通信管理类
   public static BodyWeightManager bodyWeightManager;
   /**
    * Firmware update helper built in onCreate. checkUpdataFireware asks it whether the Wi-Fi
    * unit's reported firmware version needs an update.
    */
   public static UpdateManager mUpdateManager;

    /**
     * Action strings delivered to MyBroadcastReceive. The receiver compares against literal
     * strings rather than these constants, so a renamed value needs the matching literal changed
     * too.
     */
    public static final String BROADCAST_GET_DEEP="minifisher.getdeep";
    public static final String BROADCAST_GET_WARNINFO="minifisher.getwarninfo";
    public static final String BROADCAST_GET_TEMPER="minifisher.gettemper";
    public static final String BROADCAST_GET_POWER="minifisher.getpower";
    public static final String BROADCAST_GET_ISOPEN="minifisher.isopen";
    public static final String BROADCAST_GET_ISSEARCH="minifisher.issearch";
    public static final String BROADCAST_GET_RECONNECT="minifisher.reconnect";
    public static final String BROADCAST_GET_REINITDEV="minifisher.reinitdev";
    public static final String BROADCAST_GET_RSSI="minifisher.RSSI";
    public static final String BROADCAST_GET_ISREPLAY="minifisher.isreplay";
    public static final String BROADCAST_GET_OUTOFWATER="minifisher.outofwater";
    public static final String BROADCAST_GET_UNEXCEPT="minifisher.UNEXCEPT";
    
    /**
     * Filter for MyBroadcastReceive. Built in onCreate, registered in onStart and unregistered in
     * onStop, so data and status broadcasts are not handled while the activity is stopped.
     */
    private IntentFilter intentFilter;
    /**
     * Connect and disconnect actions for ConnectReceive. Registered in onStart and unregistered in
     * onDestroy.
     */
    private IntentFilter mConnectIntentFilter;
    /**
     * Receives the phone's battery level only while no device is linked. isregister records
     * whether it is currently registered, so every register and unregister call is guarded by that
     * flag.
     */
    private BatteryLevelReceiver mBatteryLevelReceiver;
    // 电量接收
    private IntentFilter batteryLevelFilter;
 
    public static WifiUtils localWifiUtils;
    /**
     * UDP link to Wi-Fi units, created and started in onCreate. Its reported firmware version
     * feeds checkUpdataFireware.
     */
    public static UdpManager udpManager;
    /**
     * Created at the end of onCreate and destroyed in onDestroy, where the field is then set to
     * null.
     */
    public static DeviceManager deviceManager;
    
    /**
     * Right-hand top information bar in landscape. setViewpager hides it on page 1 and shows it on
     * pages 0 and 2.
     */
    private LinearLayout ll_top;

    /**
     * Default device type; ConnectReceive also writes this value back into DEVICETYPE after every
     * disconnect.
     */
    public static final String BLUETOOTHDEVICE = "BLUETOOTHDEVICE";
    ConnectReceive mConnectReceive;

    public static String BLUETOOTHDEVICETYPE;
    /**
     * Portrait centre-area height, refreshed by a pre-draw listener that initview never removes,
     * so it follows later layout changes.
     */
    public static int center_area_info_height;
    public static int center_area_info_marginbottom;
    public static int center_area_info_marginleft;
    public static int center_area_info_marginright;
    public static int center_area_info_margintop;
    /**
     * Landscape centre-area width, refreshed on every pre-draw pass by a listener that initview1
     * never removes.
     */
    public static int center_area_info_width;
    public static boolean isDrawSmooth;
    /**
     * Smaller of the width and height ratios against an 854x480 reference. Set on every initview
     * from the current screen size, so it changes with orientation.
     */
    public static float rate;
    //底部部分离上部边界的距离
    public static int rl_bottom_margintop;
    public static boolean switch_night_control;
    //数据分析类
    public static ValueAnalyse valueanalyse;

    // 电池电量播放动画界面
    private AnimationDrawable animationDrawable;
    // 最上方蓝牙是否连接显示的布局
    private RelativeLayout blue_top;
    private RelativeLayout blue_top_left;
    private TextView bottom_frequency;
    private TextView bottom_frequency_left;
    private TextView bottom_scale;
    private TextView bottom_scale_left;
    /**
     * Same "setting" file as sp, used here only for the stored screen brightness.
     */
    private SharedPreferences brightNumPreferences;
    private SharedPreferences.Editor brightNumed;
    private RelativeLayout center_area_info;
    private RadioButton check_ice_view;
    private RadioButton check_ice_view_left;
    private RadioButton check_pro_view;
    private RadioButton check_pro_view_left;
    private RadioButton check_simple_view;
    private RadioButton check_simple_view_left;
    /**
     * Receives every touch that reaches the activity's onTouchEvent and calls back the
     * OnGestureListener methods below; of these, only onFling changes anything.
     */
    private GestureDetector detector;
    private RadioButton double_frequency;
    private RadioButton double_frequency_left;
    /**
     * Shared editor, reassigned from sp.edit() before each group of writes. Every write here is
     * committed synchronously.
     */
    private SharedPreferences.Editor ed;
    private ImageView fingerimage;
    private ImageView fingerimage_left;
    //性能模式
    private Myviewpager_3 fragment_pro;
    private RadioButton frequency_auto;
    private RadioButton frequency_auto_left;
    private RadioGroup frequency_radioGroup;
    private RadioGroup frequency_radioGroup_left;
    // 正在连接蓝牙图片的动画播放旋转动画
    private ImageView img_bluetooth;
    private ImageView img_bluetooth_left;
    // 声音图标按钮
    private ImageView img_voice;
    private ImageView img_voice_left;
    /**
     * True while mBatteryLevelReceiver is registered. Every register call checks it is false
     * first, and every unregister call checks it is true, so the two calls always alternate.
     */
    private boolean isregister;
    // 左右箭头图片
    private ImageView iv_arrow;
    private ImageView iv_arrow_left;
    // 鱼的信号值
    private ImageView iv_deep;
    private ImageView iv_deep_left;
    private ImageView iv_info;
    private ImageView iv_info_left;
    // the info icon's action, in portrait and in landscape
    private final OnClickListener openInformation = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(MainActivity.this,
                    InformationActivity.class);
            startActivity(intent);
        }
    };
    // 是否防止休眠的图片
    private ImageView iv_light;
    private ImageView iv_light_left;
    // 锁屏按钮
    private ImageView iv_lockscreen;
    private ImageView iv_lockscreen_left;
    //夜钓模式
    private ImageView iv_nightfish;
    private ImageView iv_nightfish_left;
    // 开关按钮，灯泡
    private ImageView iv_on;
    private ImageView iv_on_left;
    /**
     * Landscape centre display area. initview1 zeroes one of its side margins depending on handID.
     */
    private RelativeLayout land_center_area_info;
    //中间显示区域layoutParams
    private RelativeLayout.LayoutParams layoutParams_center_area_info;
    // 左右滑动布局
    private LinearLayout ll_drawer;
    private LinearLayout ll_drawer_left;
    private LinearLayout ll_top_left;
    //深度预警
    private Toast locktoast;
    private RadioButton low_frequency;
    private RadioButton low_frequency_left;
    /**
     * Created once per instance in onCreate; registered in onStart with intentFilter and
     * unregistered in onStop.
     */
    MyBroadcastReceive myBroadcastReceive;
    /**
     * Home and recent-apps listener, registered in onCreate and unregistered in onDestroy.
     */
    private MyReceiver myReceiver;
    private RelativeLayout power_top;
    private RelativeLayout power_top_left;
    // 进度条是否是正在搜索蓝牙
    private ProgressBar progressbar;
    private ProgressBar progressbar_left;
    // 电池电量旋转动画
    private ImageView rl_battery_anim;
    private ImageView rl_battery_anim_left;
    // 底部菜单
    private RelativeLayout rl_bottom;
    // 下滑布局总布局
    private LinearLayout rl_bottom_bottom;
    private LinearLayout rl_bottom_bottom_left;
    private RelativeLayout rl_bottom_left;
    // 底部上方的按钮事件
    private LinearLayout rl_bottom_top;
    private LinearLayout rl_bottom_top_left;
    // 布局中向上滑动部分的宽度
    public int rl_bottom_top_width;
    // 底部模块的宽度
    public int rl_bottom_width;
    // 鱼点管理布局
    private RelativeLayout rl_fishing;
    // 鱼点管理布局
    private RelativeLayout rl_fishing_left;
    // 发现足迹布局
    private RelativeLayout rl_footprint;
    // 发现足迹布局
    private RelativeLayout rl_footprint_left;
    /**
     * Arrow tab; tapping it slides rl_fram_all out of view or back into place.
     */
    private RelativeLayout rl_fram;
    // 首页
    private RelativeLayout rl_fram_all;
    private RelativeLayout rl_fram_all_left;
    private RelativeLayout rl_fram_left;
    // 历史数据布局
    private RelativeLayout rl_history;
    // 历史数据布局
    private RelativeLayout rl_history_left;
    // 是否防止休眠的总布局
    private RelativeLayout rl_light;
    private RelativeLayout rl_light_left;
    // 锁屏按钮所在的布局
    private RelativeLayout rl_lockscreen;
    private RelativeLayout rl_lockscreen_left;
    //夜钓模式按钮布局
    private RelativeLayout rl_nightfish;
    private RelativeLayout rl_nightfish_left;
    // 点击开始设备采集探测的按钮
    private RelativeLayout rl_on;
    private RelativeLayout rl_on_left;
    // 发布鱼情布局
    private RelativeLayout rl_release;
    // 发布鱼情布局
    private RelativeLayout rl_release_left;
    // 设置布局
    private RelativeLayout rl_setting;
    // 设置布局
    private RelativeLayout rl_setting_left;
    // 定义声音点击的布局
    private RelativeLayout rl_song;
    private RelativeLayout rl_song_left;
    private LinearLayout rl_top;
    // 天气布局
    private RelativeLayout rl_weather;
    // 天气布局
    private RelativeLayout rl_weather_left;
    /**
     * Screen size in pixels for the current orientation, read again at the start of each initview
     * method.
     */
    private int screen_height;
    private int screen_width;
    // 设置设备刻度的variable
    private SeekBar seekbar_scale;
    private SeekBar seekbar_scale_left;
    // 设置设备感应灵敏度
    private SeekBar seekbar_sensitive;
    private SeekBar seekbar_sensitive_left;
    // 调节刻度的manu
    private TextView text_scale_manu;
    private TextView text_scale_manu_left;
    // 调节灵敏度字段显示
    private TextView text_sensitive;
    private TextView text_sensitive_left;
    // 设置偏差范围的manu
    private TextView text_sensitive_manu;
    private TextView text_sensitive_manu_left;
    private TextView text_view;
    private TextView text_view_left;
    private TextView tv_battery;
    private TextView tv_battery_left;
    // 蓝牙连接状态字段
    private TextView tv_blue;
    private TextView tv_blue_left;
    // 设置深度的控件，鱼探传回的水深值
    private TextView tv_degree;
    private TextView tv_degree_left;
    private TextView tv_electricity;
    private TextView tv_electricity_left;
    // 鱼点管理
    private TextView tv_fishing_point;
    // 鱼点管理
    private TextView tv_fishing_point_left;
    // 发现足迹
    private TextView tv_footprint;
    // 发现足迹
    private TextView tv_footprint_left;
    // 历史数据
    private TextView tv_history;
    // 历史数据
    private TextView tv_history_left;
    // 发布鱼情
    private TextView tv_release;
    // 发布鱼情
    private TextView tv_release_left;
    private TextView tv_set_up;
    private TextView tv_set_up_left;
    // 设置温度的文本控件，鱼探传回的水温状态
    private TextView tv_temperature;
    private TextView tv_temperature_left;
    // 显示正在搜索蓝牙的字段
    private TextView tv_text;
    private TextView tv_text_left;
    // 天气
    private TextView tv_weather;
    // 天气
    private TextView tv_weather_left;
    private RadioGroup view_radioGroup;
    private RadioGroup view_radioGroup_left;
    // 侧滑菜单开关
    private Boolean isShow = true;
    // 首页菜单开关
    private Boolean isShow2 = true;
    // 侧滑菜单开关
    private Boolean isShowLeft = true;
    // 声音开关
    private Boolean isVoice = true;
    /**
     * Keep-screen-on switch, persisted under "isLight". While true, the window carries
     * FLAG_KEEP_SCREEN_ON.
     */
    private Boolean isLight = true;
    /**
     * Default 50. It is also the default string initview1 passes when it reads the "sensitive"
     * setting and parses it back into this field.
     */
    private int sensitivity = 50;
    /**
     * Instance bound to this activity. onCreate instead uses the shared FileService.getFileService
     * instance, through a local variable with the same name.
     */
    FileService fileServer = new FileService(this);
    /**
     * True only when onCreate switched the system brightness mode from automatic to manual. The
     * quit dialog restores automatic mode only in that case.
     */
    private boolean brightControl = false;
    /**
     * Warning text colours: index 0 is white for normal text, used for every status message set in
     * initview, and index 1 is red for warnings; clo is only ever 0 or 1 and indexes this array.
     */
    private int[] mColors = {Color.WHITE, Color.RED};
    /**
     * Each shallow-water and out-of-water timer task flips it, so successive warnings alternate
     * between white and red text.
     */
    private int clo = 0;
    //夜钓模式
    private boolean controlnightfish = false;
    // 设置锁屏的变量
    private boolean controllockscreen = false;
    float preX = 0.0f;
    float preY = 0.0f;
    // 底部菜单的状态，0默认状态，1第一个显示（其他隐藏），2第二个显示（其他隐藏）
    // Reset to 1 on every initview.
    public int slidePosition = 1;
    /**
     * Minimum travel in pixels along the dominant axis before onFling treats a fling as a menu
     * gesture. Example: a fling from x 500 to x 410 moves 90 pixels and counts; one from 500 to
     * 430 moves 70 and is ignored.
     */
    public final int SLIDENUM = 80;
    /**
     * Main-thread handler; it runs the one-second debug tap reset and the 250 ms end of a view
     * switch.
     */
    private Handler handler = new Handler();
    /**
     * Counts taps on a battery area toward debug mode. Every tap posts its own reset one second
     * later, so five taps must land within a second of the first.
     */
    private int debugCount = 0;
    /**
     * Once true it stays true for this activity instance, because it is never saved. In onFling it
     * lets swipes that need enableFling through.
     */
    private boolean isDebug = false;
    
    //监听电池电量广播
    private class BatteryLevelReceiver extends BroadcastReceiver {

		/**
		 * The battery percentage is level * 100 / scale. For example, level 45 with scale 50 gives
		 * 90. If either extra is missing, POWERVALUE keeps its old value, but the bar is still
		 * redrawn in the phone-battery style.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int rawlevel = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			if (rawlevel >= 0 && scale > 0) {
				POWERVALUE = (rawlevel * 100) / scale;
			}
			changeBettaryBackground(POWERVALUE,0);
		}
	};
	
    float curX, curY;      
    
	/**
	 * Startup order matters: window flags come before setContentView, settings and brightness come
	 * before the first layout, and the layout comes before the managers and filters that later
	 * callbacks rely on. Receivers for data and connect events are only registered in onStart,
	 * after this method returns.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is called further down in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fragmentManager = getSupportFragmentManager();
        
        // One receiver object per activity instance. The filters are built here and registered in
        // onStart.
        myBroadcastReceive = new MyBroadcastReceive();
        mConnectReceive = new ConnectReceive();
        mBatteryLevelReceiver = new BatteryLevelReceiver();
        batteryLevelFilter  = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        
        
        getIntent().getStringExtra("fileName");
        
        // A replay opens this screen with DEVICETYPE already set, so the stored type is read only
        // when no replay is running.
        sp_device = getSharedPreferences("device", MODE_PRIVATE);
        if (!isRepaly) // a replay opens this screen with its recording's type, which starReplay set
            DEVICETYPE =sp_device.getString("deviceType", BLUETOOTHDEVICE);
          
        // This activity is the gesture listener; onTouchEvent forwards raw events to this
        // detector.
        detector = new GestureDetector(this,this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
        // Starts the push agent for this launch and logs its registration id.
        mPushAgent = PushAgent.getInstance(this);
	    mPushAgent.onAppStart();
	    String devToken = mPushAgent.getRegistrationId();
	    Log.e("mPushAgent",""+devToken);
	    
		// Registers the in-app update checker, passing a content provider authority string.
		PgyUpdateManager.register(MainActivity.this,
				"com.minifisher.fileProvider");
	    
	    //注册home键监听
		myReceiver = new MyReceiver();
		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra on Home and
		// recent-apps presses. MyReceiver closes the fisher in both cases.
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    registerReceiver(myReceiver,homeFilter);
	    
	    //设置为手动亮度调节
	    try {
			// Writing system settings needs the WRITE_SETTINGS permission. Switching automatic
			// mode off lets the stored brightness written below take effect, and brightControl
			// records the change so quitting can undo it.
			if (Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				brightControl=true;
			}
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
	    brightNumPreferences = getSharedPreferences("setting",MODE_PRIVATE);
	    // 0xCC (204 of the 0 to 255 brightness range) is the default when nothing is stored. The
	    // value is applied to the whole system and then written back, so the key exists after the
	    // first launch.
	    int brightNum =brightNumPreferences.getInt("brightNum", 0xCC);
	    Settings. System.putInt(getContentResolver(),android.provider.Settings.System. SCREEN_BRIGHTNESS,brightNum);
	    brightNumed= brightNumPreferences.edit();
	    brightNumed.putInt("brightNum",brightNum);
	    brightNumed.commit();
	    
	    // Phones without Bluetooth LE only get a warning dialog; startup continues either way.
	    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
	    	warnDialog();
		}
	    
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		filesaveID =sp.getInt("filesaveID", 1);
		// With the default of 1, a new save file is created for the current DEVICETYPE every time
		// this activity is created.
		if (filesaveID ==1) {//开始自动存储,则在该界面创建新文件
			FileService fileServer = FileService.getFileService(MyApplication.context());
			fileServer.CreatSaveFile(DEVICETYPE);
		}
		
	    // Both branches inflate the same layout. initview binds the portrait set of views and
	    // initview1 binds the landscape and "_left" sets. Any other orientation value leaves the
	    // content view unset.
	    int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
           //横屏
            isLand =true;
            
            setContentView(R.layout.activity_main);
            initview1();
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	//竖屏
        	isLand =false;
        	setContentView(R.layout.activity_main);
			initview();
        }
        // Shared analysis singleton. MyBroadcastReceive reads its waterDeep and hands the whole
        // object to the active fragment's surface.
        valueanalyse = ValueAnalyse.getInstance();
		MAINACTIVITY =this;
	    instance =this;
		
		// The managers get this activity as their context; bodyWeightManager carries the open and
		// close commands used throughout.
		localWifiUtils = new WifiUtils(this);
		udpManager = new UdpManager(this);
		
		bodyWeightManager = new BodyWeightManager(this);
		
		//软件更新注册
		mUpdateManager =new UpdateManager(this);
		// The firmware descriptor address can be overridden with the minifisher.firmware_url
		// system property; the built-in fallback is used when that property is unset.
		UpdateManager.urlAddress= System.getProperty("minifisher.firmware_url", "https://update.firmware.example:8089/AppUpdate/firmwareFFS1.xml");
		// The descriptor is downloaded only when a network is available; the listener below starts
		// either way.
		if (DeviceConfig.isNetworkAvailable(MainActivity.this)) {
			mUpdateManager.downloadImage(1);
		}
		mUpdateManager.startListener();
		
		// Every data and status action goes to MyBroadcastReceive. "minifisher.wifi.rssi" is added
		// as a literal because it has no constant.
		intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_GET_DEEP);
		intentFilter.addAction(BROADCAST_GET_WARNINFO);
		intentFilter.addAction(BROADCAST_GET_POWER);
		intentFilter.addAction(BROADCAST_GET_TEMPER);
		intentFilter.addAction(BROADCAST_GET_ISOPEN);
		intentFilter.addAction(BROADCAST_GET_ISSEARCH);
		intentFilter.addAction(BROADCAST_GET_RECONNECT);
		intentFilter.addAction(BROADCAST_GET_REINITDEV);
		intentFilter.addAction(BROADCAST_GET_RSSI);
		intentFilter.addAction(BROADCAST_GET_ISREPLAY);
		intentFilter.addAction(BROADCAST_GET_OUTOFWATER);
		intentFilter.addAction("minifisher.wifi.rssi");
		
		mConnectIntentFilter  = new IntentFilter();
		mConnectIntentFilter .addAction("com.pelvivex.minifisher.manager.ACTION_GATT_CONNECTED");
		mConnectIntentFilter .addAction("com.pelvivex.fishing.DISCONNECTED");
		
		// These flags are static, so they are reset here to keep values from an earlier instance
		// in the same process from carrying over. The UDP listener starts last, after
		// deviceManager exists.
		deviceManager =new DeviceManager(this);//初始化设备管理者
		isOutOfWater=false;
		ischarge=false;
		enableFling=false;
		udpManager.startUdp();
	}
	
	int count=0;
	
    /**
     * Last animator built by getMenuTransAnim or getBottomTransAnim; each call replaces it before
     * the caller starts it.
     */
    private ObjectAnimator animator = null;
    // 首页菜单宽度: the menu slide distance. Landscape applies it along Y, portrait along X.
    private int anim_width =DensityUtil.SIZE_50;
    // 底部菜单宽度
    private int anim_bottom_height_1 =DensityUtil.SIZE_240;

    /**
     * Builds the portrait screen after setContentView. It reads settings and the locale, binds the
     * portrait views, wires their handlers, reflects the static link, charge and replay state, and
     * then attaches the fragment for viewpagerNum. It must run on every rebuild because
     * findViewById binds the fields to the newly inflated views.
     */
    private void initview() {
        Log.e("initview","initview");
        final DisplayMetrics dms = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dms);
        screen_width = dms.widthPixels;
        screen_height = dms.heightPixels;
        // Reference portrait size is 480x854. A 1080x1920 screen gives 2.25 and 2.248, so rate is
        // 2.248.
        float ratioWidth = screen_width/480f;
        float ratioHeight = screen_height/854f;
        rate = Math.min(ratioWidth,ratioHeight);
        // 通频点设置
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        // For Bluetooth the frequency is forced to automatic (0) and saved. Wi-Fi keeps the stored
        // choice. Any other DEVICETYPE leaves the field as it was.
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
        // 0 Simplified Chinese, 1 English, 2 Korean, 3 Japanese; other ids leave the locale alone.
        // updateConfiguration changes the resources, so the labels set from resources below come
        // out in the chosen language.
        int languageID = sp.getInt("languageID", 0);
        Log.e("port_languageID",""+languageID);
        unitID = sp.getInt("unitID", 0);
        handID = sp.getInt("handID", 0);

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

        rl_nightfish = (RelativeLayout)findViewById(R.id.rl_nightfish);
        // A disabled view does not call its click listener, so the night-fishing toggle wired
        // below stays inert while the button is disabled and dimmed to half opacity.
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

        // The saved lock is restored before the button is wired. Portrait locks with NOSENSOR,
        // landscape with SENSOR_LANDSCAPE, and unlocking returns to SENSOR in both.
        controllockscreen = sp.getBoolean("islockscreen", false);
        rl_lockscreen = (RelativeLayout) findViewById(R.id.rl_lockscreen);
        iv_lockscreen = (ImageView) findViewById(R.id.iv_lockscreen);

        if (controllockscreen) {
            iv_lockscreen.setBackgroundResource(R.drawable.lock_on);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            iv_lockscreen.setBackgroundResource(R.drawable.lock_off);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Flips the lock, changes the requested orientation at once, shows an icon toast and
        // commits the new state, so the next rebuild restores it.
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
                ed = sp.edit();
                ed.putBoolean("islockscreen", controllockscreen);
                ed.commit();
            }
        });

        fingerimage = (ImageView) findViewById(R.id.fingerimage);

        blue_top = (RelativeLayout) findViewById(R.id.blue_top);

        // The top connection bar opens the device manager screen.
        blue_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,EquitmentmanagerActivity.class);
                startActivity(intent);
            }
        });

        tv_battery = (TextView) findViewById(R.id.tv_battery);
        rl_battery_anim = (ImageView) findViewById(R.id.rl_battery_anim);

        // The cast requires the view's background to be an AnimationDrawable.
        // changeBettaryBackground stops this drawable and re-reads it after swapping in the
        // charging animation.
        animationDrawable = (AnimationDrawable) rl_battery_anim
                .getBackground();
        // =============================电量=========================
        tv_electricity = (TextView) findViewById(R.id.tv_electricity);
        tv_electricity.setText(getResources().getString(R.string.electricity));
        power_top = (RelativeLayout) findViewById(R.id.battery_area);
        // Tapping the battery area five times within one second turns on debug mode; after that,
        // further taps only clear the count.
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
                    // Every tap schedules its own reset one second later, so the first tap's reset
                    // clears the count. Taps at 0, 200, 400, 600 and 800 ms reach five before the
                    // reset at 1000 ms.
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

        // The -75 passed here falls in the -70 to -80 band, which picks top_blue_bg_on_2 for
        // Bluetooth; Wi-Fi icons ignore the level.
        if (isLink == 1) { // 设备连接
            changeRssiBackground(-75, 1);// rssi充足状态
            tv_blue.setText(getResources().getString(R.string.islink));

            // 显示电量并更新电量值
            if(ischarge){
                changeBettaryBackground( POWERVALUE,2);
            }else {
                changeBettaryBackground( POWERVALUE,1);
            }
            // During a replay the button shows the stop-history icon and the live readings show
            // placeholders for the current unit.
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

                // Open or closed, the readings start as placeholders until the first depth and
                // temperature broadcasts arrive.
                changeTempBackground(0, 0);
                changeDeepBackground(0.0f, 0);

            } else {

                iv_on.setBackgroundResource(R.drawable.btoff);

                changeTempBackground(0, 0);
                changeDeepBackground(0.0f, 0);
            }

        } else if (isLink == 0) {// 设备未连接
            // Unlinked: no-signal icon, the "not linked" label, and the phone's own battery.
            changeRssiBackground(0, 0);// rssi无状态
            tv_blue.setText(getResources().getString(R.string.notlink));
            // Registering for the sticky battery broadcast delivers the current level to the
            // receiver straight away. The else branch therefore redraws by hand only on later
            // rebuilds, when the receiver is already registered.
            if (!isregister) {
                // 实时更新电量
                registerReceiver(mBatteryLevelReceiver, batteryLevelFilter);
                isregister = true;
            } else {
                changeBettaryBackground( POWERVALUE,0);// 电量状态
            }

            // A replay can run without a device, so the stop icon is shown here as well.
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
        // Labels are set in code after the locale change above, so they follow the chosen
        // language.
        tv_weather.setText(getResources().getString(R.string.weather));

        rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);
        // Each side-menu entry starts its own activity; the right-hand and "_left" entries below
        // open the same screens.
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
        // Both info icons share one listener; handID decides which is visible.
        iv_info.setOnClickListener(openInformation);
        iv_info_left = (ImageView) findViewById(R.id.iv_info_left);
        iv_info_left.setOnClickListener(openInformation);
        // Each rebuild starts with the menu shown, which matches the untranslated position of the
        // freshly inflated layout.
        isShow = true;
        rl_fram = (RelativeLayout) findViewById(R.id.rl_fram);
        rl_fram_all = (RelativeLayout) findViewById(R.id.rl_fram_all);
        ll_drawer = (LinearLayout) findViewById(R.id.ll_drawer);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow); // 设置箭头

        // Portrait hides the right-hand menu by sliding it +anim_width along X and shows it again
        // by sliding back to 0. isShow flips before the animation starts, so onAnimationEnd draws
        // the arrow for the new state.
        rl_fram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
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

                // Read on each click because the drawer's width is only known after layout. The
                // result is stored in the shared anim_width field.
                anim_width = ll_drawer_left.getWidth();
                if (isShowLeft) {
                    // 关闭
                    isShowLeft = false;
                    // The left menu slides in the negative direction, mirroring the right one.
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
        // isVoice also decides whether playSound sounds warnings.
        if (isVoice) {
            img_voice.setBackgroundResource(R.drawable.sound);
        } else {
            img_voice.setBackgroundResource(R.drawable.sound1);
        }

        rl_song = (RelativeLayout) findViewById(R.id.rl_song);

        // Flips isVoice, redraws the icon, commits the new value at once and shows an icon toast.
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
        // The flag is applied to the window on every rebuild, so the setting survives orientation
        // changes.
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
        // During a replay, a tap only ends the replay state. Otherwise nothing happens unless a
        // device is linked and not charging. An open fisher is closed (0 Bluetooth, 1 Wi-Fi) and
        // display updates stop. A closed fisher is opened only when autoOpen is false, and a new
        // save file is started.
        rl_on.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (isRepaly) { // 停止回放
                    isRepaly = false;
                    iv_on.setBackgroundResource(R.drawable.btoff);
                } else if (isLink == 1 && !ischarge) {
                    // The progress bar is hidden first, before either branch below runs.
                    progressbar.setVisibility(View.INVISIBLE);// 停止动画

                    if (isOpen) { // 打开状态，点击关闭功能
                        iv_on.setBackgroundResource(R.drawable.btoff);
                        setTv_text(R.string.fishFinder_notOpen,mColors[0]);
                        if (MainActivity.DEVICETYPE != null) {
                            if (MainActivity.DEVICETYPE
                                    .equals("BLUETOOTHDEVICE")) {
                                bodyWeightManager.closeFisher(0);
                            } else if (MainActivity.DEVICETYPE
                                    .equals("WIFIDEVICE")) {
                                bodyWeightManager.closeFisher(1);
                            }
                        }

                        isOpen = false;// 数据静止刷新
                        // isRecData is cleared in both directions, so the next data seen counts as
                        // fresh.
                        isRecData = 0;
                    } else if (!autoOpen) { // 关闭状态，点击打开操作
                        iv_on.setBackgroundResource(R.drawable.bton);
                        setTv_text(R.string.dectecting,mColors[0]);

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
                        // Every manual open starts a new save file tagged with the current device
                        // type.
                        FileService.getFileService(MyApplication.context())
                                .CreatSaveFile(MainActivity.DEVICETYPE);

                    }
                }
            }
        });

        rl_bottom = (RelativeLayout)findViewById(R.id.rl_bottom);

        rl_bottom_bottom = (LinearLayout) findViewById(R.id.rl_bottom_bottom);

        // Touches that no child of the bottom panel takes stop here, so they never reach the
        // gesture detector in onTouchEvent.
        rl_bottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rl_bottom_top = (LinearLayout) findViewById(R.id.rl_bottom_top);

        center_area_info = (RelativeLayout) findViewById(R.id.center_area_info);

        // The centre area's margins are copied into the statics; getperformAnimate later writes
        // the bottom margin back through these same layout params.
        layoutParams_center_area_info = (LayoutParams) center_area_info
                .getLayoutParams();


        center_area_info_marginbottom = layoutParams_center_area_info.bottomMargin;
        center_area_info_margintop = layoutParams_center_area_info.topMargin;
        center_area_info_marginleft = layoutParams_center_area_info.leftMargin;
        center_area_info_marginright = layoutParams_center_area_info.rightMargin;

        RelativeLayout.LayoutParams params = (LayoutParams) rl_bottom.getLayoutParams();
        rl_bottom_margintop = params.topMargin; // 获取margintop的值

        ViewTreeObserver center_area_info_vto = center_area_info.getViewTreeObserver();
        // Returns true on every pass and is not removed, so the height is refreshed before each
        // draw.
        center_area_info_vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                center_area_info_height = center_area_info.getHeight();
                return true;
            }
        });// 得到中间显示区域的高度
        slidePosition = 1;
        // One-shot listener: it removes itself during the first pre-draw pass.
        ViewTreeObserver rl_buttom_vto = rl_bottom.getViewTreeObserver();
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


        // A linked unit in auto-open mode shows the initialising text until data arrives;
        // otherwise it shows the not-open text. Unlinked shows searching, which is the only status
        // that shows the progress bar.
        if (isLink == 1) {// 如果设备已经连接
            if(autoOpen){
                setTv_text(R.string.initing, mColors[0]);
            }else{
                setTv_text(R.string.fishFinder_notOpen, mColors[0]);
            }

        } else {
            setTv_text(R.string.seaching, mColors[0]);
        }

        // handID chooses which menu and info icon are visible. Values other than 0 and 1 leave the
        // layout's own visibility.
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


        // The saved choice is restored before the listener is attached, so this setChecked does
        // not fire it.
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
        // Only while linked and not charging: saves the choice and calls openFisher(1), the Wi-Fi
        // variant. setenable disables these buttons for Bluetooth. Otherwise the button changes
        // but nothing is stored or sent.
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


        // The portrait scale bar ends at 3 for Bluetooth and 10 for Wi-Fi. Any other type keeps
        // the layout's maximum.
        if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {

            seekbar_scale.setMax(3);

        } else if ("WIFIDEVICE".equals(DEVICETYPE)) {

            seekbar_scale.setMax(10);

        }


        // 0 means automatic scale. Values up to the bar's maximum are kept, and anything above it
        // is capped at it. The label is scaleNum times 5 metres, so 2 shows "10m" and 4 shows "20m".
        if (scaleNum != 0) {
            if (scaleNum <= seekbar_scale.getMax()) {
                scaleNum = scaleNum;
            } else {
                scaleNum = seekbar_scale.getMax();
            }
            text_scale_manu.setText((scaleNum * 5) + "m");
            autoChangelevel = false;
        } else {
            text_scale_manu.setText(getResources().getString(R.string.frequency_auto));
            autoChangelevel = true;
        }
        Log.e("initview","scaleNum" + scaleNum);
        // Set before the listener is attached, so restoring the position does not run the handlers
        // below.
        seekbar_scale.setProgress(scaleNum);

        // The label follows the thumb in onProgressChanged. The unit is told through setTxRange
        // only when the finger lifts, and only while linked and not charging.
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

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Stored straight into the static, so other screens and the next rebuild see the
                // new scale at once.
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
        // The starting sensitivity comes from the static sensitiveNum, not from preferences, so it
        // is lost when the process ends.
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
                        // sensitiveNum follows every move of the thumb, whether or not the user
                        // caused it.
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

        // Restored before the listener is attached, so checking the button does not trigger a
        // fragment switch. Values outside 0 to 2 check nothing.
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

        // Both the portrait group and the landscape groups route into doFragmentSwitch, which
        // tells the buttons apart by id.
        view_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                doFragmentSwitch(checkedId);
            }
        });

        // setDefaultFragment attaches a new fragment for viewpagerNum. setViewpager then shows or
        // hides the top bar for that page, and setenable enables or disables the frequency buttons
        // for the device type.
        setDefaultFragment();

        setViewpager(viewpagerNum);

        setenable(DEVICETYPE,isLand);

    }

	/**
	 * Landscape counterpart of initview. It binds both the right-hand and "_left" view sets, wires
	 * each control twice, and hides the set that handID does not use. Every static flag is
	 * reflected in both sets, so the two stay in step when handedness changes.
	 */
	private void initview1() {
		DisplayMetrics dms = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dms);
		screen_width = dms.widthPixels;
		screen_height = dms.heightPixels;
		// Reference landscape size is 854x480. A 1920x1080 screen gives 2.248 and 2.25, so rate is
		// 2.248.
		float x = screen_width / 854f;
		float y = screen_height / 480f;
		rate = Math.min(x, y);
		// 获得sharePerference
		sp = getSharedPreferences("setting", MODE_PRIVATE);

		// 获取频率值
		if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {
			frequencyID = 0;
			ed = sp.edit();
			ed.putInt("frequencyID", 0);
			ed.commit();
		} else if ("WIFIDEVICE".equals(DEVICETYPE)) {
			frequencyID = sp.getInt("frequencyID", 0);
		}

		// 获取灵敏度值
		String sensitive = sp.getString("sensitive", String.valueOf(sensitivity));

		// Same locale table as in portrait: 0 Simplified Chinese, 1 English, 2 Korean, 3 Japanese.
		int languageID = sp.getInt("languageID", 0);
		Log.e("land_languageID",languageID+"");
		// The stored "sensitive" value must be a decimal integer string. Integer.parseInt throws
		// NumberFormatException on any other text; when the key is absent the field keeps its value.
		sensitivity = Integer.parseInt(sensitive);
		unitID = sp.getInt("unitID", 0);
		handID = sp.getInt("handID", 0);
		isVoice = sp.getBoolean("isVoice", true);
		isLight = sp.getBoolean("isLight", true);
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
		// Both night-fishing buttons and their icons are disabled and dimmed. A disabled view does
		// not call its click listener, so the toggles wired below stay inert for now.
		rl_nightfish = (RelativeLayout) findViewById(R.id.rl_nightfish);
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
		// In landscape a lock holds SENSOR_LANDSCAPE, which still allows the two landscape
		// directions. Unlocking returns to SENSOR.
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
				ed = sp.edit();
				ed.putBoolean("islockscreen", controllockscreen);
				ed.commit();
			}
		});
		rl_lockscreen_left = (RelativeLayout) findViewById(R.id.rl_lockscreen_left);
		iv_lockscreen_left = (ImageView) findViewById(R.id.iv_lockscreen_left);
		// The left lock writes the same "islockscreen" key, so either side's button leaves the
		// same state for the next rebuild.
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
		// Applied after both icons are bound, so both sides show the saved state.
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
		// The left battery area shares debugCount and isDebug with the right one, so taps on
		// either count toward the same five.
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
			// As in portrait, -75 picks the second-highest Bluetooth signal icon.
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
			// During a replay both start buttons show the stop-history icon and the readings show
			// placeholders.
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
				// As in portrait, registering for the sticky battery broadcast draws the phone
				// battery at once.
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
		// Landscape tracks the top menu with isShow2 and resets it to shown on every rebuild.
		isShow2 = true;
		rl_fram = (RelativeLayout) findViewById(R.id.rl_fram);
		rl_fram_all = (RelativeLayout) findViewById(R.id.rl_fram_all);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		// Landscape menus slide vertically: 0 to -anim_width hides the menu, and -anim_width back
		// to 0 shows it.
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
		// Both speaker icons are drawn from the one shared isVoice flag.
		if (isVoice) {
			img_voice.setBackgroundResource(R.drawable.sound);
			img_voice_left.setBackgroundResource(R.drawable.sound);
		} else {
			img_voice.setBackgroundResource(R.drawable.sound1);
			img_voice_left.setBackgroundResource(R.drawable.sound1);
		}
		rl_song = (RelativeLayout) findViewById(R.id.rl_song);
		// Only this side's icon is redrawn. The other set is hidden, and the next rebuild draws
		// both from isVoice.
		rl_song.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
					myTosat(MainActivity.this, R.drawable.toast_unmute);
				} else {
					img_voice_left.setBackgroundResource(R.drawable.sound);
					isVoice = true;
					ed = sp.edit();
					ed.putBoolean("isVoice", isVoice);
					ed.commit();
					myTosat(MainActivity.this, R.drawable.toast_mute);
				}

			}
		});
		iv_light = (ImageView) findViewById(R.id.iv_light);
		iv_light_left = (ImageView) findViewById(R.id.iv_light_left);
		// Unlike portrait, the landscape build shows the sleep toast on every rebuild as well as
		// setting the window flag.
		if (isLight) {
			iv_light.setBackgroundResource(R.drawable.light_on);
			iv_light_left.setBackgroundResource(R.drawable.light_on);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			myTosat(MainActivity.this, R.drawable.toast_sleep);
		} else {
			iv_light.setBackgroundResource(R.drawable.light_off);
			iv_light_left.setBackgroundResource(R.drawable.light_off);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			myTosat(MainActivity.this, R.drawable.toast_unsleep);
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
		// During a replay, a tap only ends the replay and resets both icons. Otherwise, unlike
		// portrait, both opening and closing need autoOpen to be false as well as a linked,
		// non-charging unit.
		rl_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isRepaly) {
					isRepaly = false;
					iv_on.setBackgroundResource(R.drawable.btoff);
					iv_on_left.setBackgroundResource(R.drawable.btoff);
				} else if (isLink == 1 && !ischarge && !autoOpen) {
					if (isOpen) {
						iv_on.setBackgroundResource(R.drawable.btoff);
						setTv_text(R.string.fishFinder_notOpen, mColors[0]);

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
		// Mirror of the right-hand start button for left-handed use; it redraws only iv_on_left.
		rl_on_left = (RelativeLayout) findViewById(R.id.rl_on_left);
		rl_on_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
		// An open fisher keeps whatever status text it already has; only a closed or unlinked
		// state sets one here.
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
		// The width is read on every pre-draw pass because this listener is not removed.
		land_center_area_info_vto
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						center_area_info_width = land_center_area_info
								.getWidth();
						return true;
					}
				});
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_bottom_bottom = (LinearLayout) findViewById(R.id.rl_bottom_bottom);
		// Touches that no child takes stop at the bottom panel and never reach the gesture
		// detector; the left panel does the same below.
		rl_bottom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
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
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_info.setOnClickListener(openInformation);
		// The bottom panel starts in position 1, which the onFling swipes move between 1 and 2.
		slidePosition = 1;
		// Right-handed: shows the right panels and drops the centre area's left margin. The
		// margins are copied into the statics after that change.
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

			// Not removed, so rl_bottom_width and rl_bottom_top_width are refreshed on every draw.
			ViewTreeObserver rl_bottom_vto = rl_bottom.getViewTreeObserver();
			rl_bottom_vto
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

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
			// Left-handed drops the right margin instead, so the centre area sits against the
			// right edge.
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

		// Restored before the listener is attached, so this setChecked does not fire it.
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
						// As in portrait, the choice is saved and openFisher(1) is sent only while
						// linked and not charging.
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
			// In landscape the Bluetooth scale bar ends at 4, and Wi-Fi at 10.
			seekbar_scale.setMax(4);
		} else if ("WIFIDEVICE".equals(DEVICETYPE)) {
			seekbar_scale.setMax(10);
		}
		// SeekBar clamps a progress above its maximum, so the bar shows the capped value before
		// the static is capped just below.
		seekbar_scale.setProgress(scaleNum);
		bottom_scale = (TextView) findViewById(R.id.bottom_scale);
		bottom_scale.setText(getResources().getString(R.string.scale));

		text_scale_manu = (TextView) findViewById(R.id.text_scale_manu);
		if (scaleNum == 0) {
			text_scale_manu.setText(getResources().getString(
					R.string.frequency_auto));
			autoChangelevel = true;
		} else {
			// The label is capped at the bar's maximum here, where setProgress above already put
			// the bar.
			if (scaleNum > seekbar_scale.getMax()) {
				scaleNum = seekbar_scale.getMax();
			}
			int level = scaleNum * 5;
			text_scale_manu.setText(level + "m");
			autoChangelevel = false;
		}

		//设置底部图标文字与seekbar交互触发
		seekbar_scale
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// In landscape, lifting the finger sets autoChangelevel from the scale and
						// calls openFisher for the device type, rather than setTxRange as portrait
						// does.
						autoChangelevel = (scaleNum == 0);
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

						// Both landscape scale bars write this same static, so the hidden one
						// picks up the value on the next rebuild.
						scaleNum = seekBar.getProgress();
						if (scaleNum == 0) {
							text_scale_manu.setText(getResources().getString(
									R.string.frequency_auto));

						} else {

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

						// Both landscape sensitivity bars write the same static sensitiveNum.
						sensitiveNum = seekBar.getProgress();

						text_sensitive_manu.setText(Integer
								.toString(sensitiveNum));
					}
				});




		// The left frequency group mirrors the right one, including saving to the same
		// "frequencyID" key.
		frequency_radioGroup_left = (RadioGroup) findViewById(R.id.frequency_radioGroup_left);

		bottom_frequency_left = (TextView) findViewById(R.id.bottom_frequency_left);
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
						// Same rule as the right-hand group: it acts only while linked and not
						// charging, and always with openFisher(1).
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
			// Same maximums as the right-hand landscape bar: 4 for Bluetooth, 10 for Wi-Fi.
			seekbar_scale_left.setMax(4);
		} else if ("WIFIDEVICE".equals(DEVICETYPE)) {
			seekbar_scale_left.setMax(10);
		}
		seekbar_scale_left.setProgress(scaleNum);
		bottom_scale_left = (TextView) findViewById(R.id.bottom_scale_left);
		bottom_scale_left.setText(getResources().getString(R.string.scale));

		text_scale_manu_left = (TextView) findViewById(R.id.text_scale_manu_left);

		// Caps again against this bar's maximum. Example: scaleNum 7 with a Bluetooth maximum of 4
		// becomes 4, and the label reads "20m".
		if (scaleNum != 0) {
			if (scaleNum > seekbar_scale_left.getMax()) {
				scaleNum = seekbar_scale_left.getMax();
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
						// The left bar tells the unit through setTxRange when the finger lifts,
						// while linked and not charging.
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
		// Restored before the listener is attached, so no fragment switch happens here.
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

		// The left view group is restored the same way, also before its listener is set.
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
		// Both calls depend only on viewpagerNum and handID, so their order does not matter here.
		// setenable runs last, once the "_left" frequency buttons are bound.
		setViewpager(viewpagerNum);
		setDefaultFragment();
		setenable(DEVICETYPE, isLand);
	}

    /**
     * Reuses a cached fragment or creates one, swaps it in, records viewpagerNum and updates the
     * top bar. isSwitchView stays true for 250 ms, during which MyBroadcastReceive stops feeding
     * the surfaces. An unrecognised id still sets the flag but changes no page.
     */
    private void doFragmentSwitch(int checkedId) {
        isSwitchView = true;
        switch (checkedId) {
            case R.id.check_simple_view:
            case R.id.check_simple_view_left:
                if (fragment_normal == null) {
                    fragment_normal = new Myviewpager_1();
                }
                replaceFragment(fragment_normal);
                viewpagerNum = 0;
                setViewpager(viewpagerNum);
                break;
            case R.id.check_pro_view:
            case R.id.check_pro_view_left:
                if (fragment_pro == null) {
                    fragment_pro = new Myviewpager_3();
                }
                replaceFragment(fragment_pro);
                viewpagerNum = 2;
                setViewpager(viewpagerNum);
                break;
            case R.id.check_ice_view:
            case R.id.check_ice_view_left:
                if (fragment_curve == null) {
                    fragment_curve = new Myviewpager_2();
                }
                replaceFragment(fragment_curve);
                viewpagerNum = 1;
                setViewpager(viewpagerNum);
                break;
            default:
                break;
        }
        // Clears the switch flag once the 300 ms push animations are most of the way through.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSwitchView = false;
            }
        }, 250);
    }

    /**
     * Always creates a new fragment for the current page and replaces whatever the container held.
     * commitAllowingStateLoss lets this run even after state has been saved, but such a commit can
     * be lost if the activity is later restored. Pages outside 0 to 2 begin a transaction that is
     * never committed.
     */
    private void setDefaultFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isLand) {
            if (viewpagerNum == 0) {
                fragment_normal = new Myviewpager_1();
                transaction.replace(R.id.mainviewpager_land, fragment_normal);
                transaction.commitAllowingStateLoss();
            } else if (viewpagerNum == 1) {
                fragment_curve = new Myviewpager_2();
                transaction.replace(R.id.mainviewpager_land, fragment_curve);
                transaction.commitAllowingStateLoss();
            } else if (viewpagerNum == 2) {
                fragment_pro = new Myviewpager_3();
                transaction.replace(R.id.mainviewpager_land, fragment_pro);
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (viewpagerNum == 0) {
                fragment_normal = new Myviewpager_1();
                transaction.replace(R.id.mainviewpager_port, fragment_normal);
                transaction.commitAllowingStateLoss();
            } else if (viewpagerNum == 1) {
                fragment_curve = new Myviewpager_2();
                transaction.replace(R.id.mainviewpager_port, fragment_curve);
                transaction.commitAllowingStateLoss();
            } else if (viewpagerNum == 2) {
                fragment_pro = new Myviewpager_3();
                transaction.replace(R.id.mainviewpager_port, fragment_pro);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Adds a hide for each of the three fragments that has been created, onto the caller's
     * transaction; it does not commit.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (fragment_normal != null) {
            transaction.hide(fragment_normal);
        }
        if (fragment_curve != null) {
            transaction.hide(fragment_curve);
        }
        if (fragment_pro != null) {
            transaction.hide(fragment_pro);
        }
    }

    /**
     * Add-and-show variant: adds the fragment to the current orientation's container if needed,
     * hides all three and shows the target in one committed transaction.
     */
    private void replaceFragment1(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in,
                R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out);
        if (isLand) {
            if (!fragment.isAdded()) {
                transaction.add(R.id.mainviewpager_land, fragment);
            }
        } else {
            if (!fragment.isAdded()) {
                transaction.add(R.id.mainviewpager_port, fragment);
            }
        }
        hideFragment(transaction);
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Replaces the container's contents with a fragment that has not been added yet, committing
     * with state loss allowed and the push animations.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in,
                R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out);
        if (isLand) {
            if (!fragment.isAdded()) {
                transaction.replace(R.id.mainviewpager_land, fragment);
                transaction.commitAllowingStateLoss();
            } else {
                transaction.show(fragment);
            }
        } else {
            if (!fragment.isAdded()) {
                transaction.replace(R.id.mainviewpager_port, fragment);
                transaction.commitAllowingStateLoss();
            } else {
                transaction.show(fragment);
            }
        }
    }

    /**
     * Enables the three frequency buttons for Wi-Fi and disables them for Bluetooth, which is
     * fixed to automatic frequency. Landscape also covers the "_left" set, which portrait never
     * binds. Other device types leave the buttons as they are.
     */
    public void setenable(String socketType, boolean land) {
        if ("BLUETOOTHDEVICE".equals(DEVICETYPE)) {
            if (land) {
                frequency_auto.setEnabled(false);
                low_frequency.setEnabled(false);
                double_frequency.setEnabled(false);
                frequency_auto_left.setEnabled(false);
                low_frequency_left.setEnabled(false);
                double_frequency_left.setEnabled(false);
            } else {
                frequency_auto.setEnabled(false);
                low_frequency.setEnabled(false);
                double_frequency.setEnabled(false);
            }
        } else if ("WIFIDEVICE".equals(DEVICETYPE)) {
            if (land) {
                frequency_auto.setEnabled(true);
                low_frequency.setEnabled(true);
                double_frequency.setEnabled(true);
                frequency_auto_left.setEnabled(true);
                low_frequency_left.setEnabled(true);
                double_frequency_left.setEnabled(true);
            } else {
                frequency_auto.setEnabled(true);
                low_frequency.setEnabled(true);
                double_frequency.setEnabled(true);
            }
        }
    }

    /**
     * Blocks the calling thread for ms milliseconds; interruption and any other exception are
     * swallowed.
     */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    /**
     * Stops auto-connect, destroys the managers, and unregisters the connect and home receivers.
     * It then ends the whole process with System.exit(0), so the static state does not reach a
     * later launch.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        bodyWeightManager.destroy();
        bodyWeightManager = null;

        if (autoConnect != null) {
            autoConnect.stopAutoConnect();
        }
        autoConnect = null;
        deviceManager.destroy();
        deviceManager = null;
        unregisterReceiver(mConnectReceive);
        unregisterReceiver(myReceiver);
        super.onDestroy();
        System.exit(0);
    }

    /**
     * Re-inflates and rebuilds the screen for the orientation found in the current resources;
     * newConfig itself is not read. Each rebuild attaches a new fragment for viewpagerNum.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
            setContentView(R.layout.activity_main);
            initview1();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLand = false;
            setContentView(R.layout.activity_main);
            initview();
        }
    }


    /**
     * Only touches that no view consumed arrive here; the bottom panels consume theirs, so swipes
     * there never reach the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Confirms quitting. It restores automatic brightness only when onCreate changed it, runs the
     * teardown in onDestroy, and exits the process. Cancel just closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getResources().getString(R.string.sure_quit));
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setPositiveButton(getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (brightControl) {
                            android.provider.Settings.System.putInt(
                                    MainActivity.this.getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        }
                        MainActivity.this.onDestroy();
                        System.exit(0);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancels),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Informational only; its single button just dismisses the dialog.
     */
    protected void warnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getResources().getString(R.string.Bluetooth4));
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setPositiveButton(getResources().getString(R.string.next),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 检测固件版本
     */
    protected void checkUpdataFireware() {
        if (DEVICETYPE.equals("WIFIDEVICE") && MainActivity.mUpdateManager
                .isUpdate(UdpManager.getFirware_version())) {
            bodyWeightManager.closeFisher(1);//如果升级就停止发包
            View contentview = LayoutInflater.from(MainActivity.this)
                    .inflate(R.layout.dialog_firmupdate, null);
            MainActivity.mUpdateManager.showTransFileDialog(
                    MainActivity.this, contentview);
        } else {
            Log.e("MainActivity onReceive", "haha:::"
                    + "connected with " + DEVICETYPE
                    + mUpdateManager.isUpdate(UdpManager.getFirware_version()));
        }
    }

    /**
     * When linked, it checks firmware first and then registers both receivers. If the unit is also
     * not charging and not replaying, it re-opens the fisher and sets autoOpen, so the next depth
     * broadcast marks the button as on.
     */
    @Override
    protected void onStart() {
        if (isLink == 1)
            checkUpdataFireware();
        registerReceiver(myBroadcastReceive, intentFilter);
        registerReceiver(mConnectReceive, mConnectIntentFilter);
        if (isLink == 1 && !ischarge && !isRepaly) {
            if (DEVICETYPE != null){
                if (DEVICETYPE.equals("BLUETOOTHDEVICE")){
                    BodyWeightManager.openFisher(0);
                } else if (DEVICETYPE.equals("WIFIDEVICE")){
                    BodyWeightManager.openFisher(1);
                }
            }
            autoOpen = true;
        }
        super.onStart();
    }

    /**
     * While linked, it closes the fisher and clears isOpen before unregistering the data receiver,
     * so no stale data is drawn on return.
     */
    @Override
    protected void onStop() {
        if (isLink == 1) {
            if (DEVICETYPE != null){
                if (DEVICETYPE.equals("BLUETOOTHDEVICE")) {
                    bodyWeightManager.closeFisher(0);
                } else if (DEVICETYPE.equals("WIFIDEVICE")) {
                    bodyWeightManager.closeFisher(1);
                }
            }
            isOpen = false;
        }
        unregisterReceiver(myBroadcastReceive);
        super.onStop();
    }

    /**
     * A first Back press (not a key repeat) opens the quit dialog. Every key returns false, and
     * the superclass method is never called.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialog();
            return false;
        } else {
            return false;
        }

    }

    /**
     * Each resume rebuilds the screen through onConfigurationChanged, starts a fresh AutoConnect,
     * and turns on shake-to-feedback with a threshold of 1000.
     */
    @Override
    public void onResume() {
        super.onResume();
        onConfigurationChanged(null);
        MobclickAgent.onResume(this);
        autoConnect = new AutoConnect();
        autoConnect.startAutoConnect();
        /**
         * 设置为阈值为1000
         */
        PgyFeedbackShakeManager.setShakingThreshold(1000);
        /**
         * 注册摇一摇接口
         */
        PgyFeedbackShakeManager.register(this);
    }

    /**
     * Stops auto-connect and shake feedback. While linked it also closes the fisher, so onStart
     * has to open it again later.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        autoConnect.stopAutoConnect();

        /**
         *注销
         */
        PgyFeedbackShakeManager.unregister();
        if (isLink == 1) {
            if (DEVICETYPE != null){
                if (DEVICETYPE.equals("BLUETOOTHDEVICE")) {
                    bodyWeightManager.closeFisher(0);
                } else if (DEVICETYPE.equals("WIFIDEVICE")) {
                    bodyWeightManager.closeFisher(1);
                }
            }
            isOpen = false;
        }
    }

    /**
     * Sounds only when isVoice is set. It forces the ringer to normal mode, builds a new sound
     * pool on the system stream for each warning, and, once loading completes, plays the sound
     * with priority 1 at half rate.
     */
    private void playSound(int warnType) {
        final AudioManager mAudioManager;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (isVoice) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            final int sourceid = soundPool.load(this, R.raw.song, 0);
            soundPool.play(sourceid, 1, 1, 0, 0, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool arg0, int arg1, int arg2) {
                    soundPool.play(sourceid, 1, 1, 1, 0, (float) 0.5);
                }
            });
        }
    }

    /**
     * "start" shows the playback text. "stop" restores the link status text and the off icon on
     * every visible start button. Any other state does nothing. state must be non-null, because
     * equals is called on it.
     */
    private void changeReplayBackground(String state) {
        if (state.equals("start")) {
            setTv_text(R.string.history_file_playback, mColors[0]);
        } else if (state.equals("stop")) {
            if (isLink == 0) {
                setTv_text(R.string.seaching, mColors[0]);
            } else if (isLink == 1) {
                if (autoOpen) {
                    setTv_text(R.string.dectecting, mColors[0]);
                } else {
                    setTv_text(R.string.fishFinder_notOpen, mColors[0]);
                }
            }
            if (isLand) {
                iv_on.setBackgroundResource(R.drawable.btoff);
                iv_on_left.setBackgroundResource(R.drawable.btoff);
            } else {
                iv_on.setBackgroundResource(R.drawable.btoff);
            }
        }
    }

    /**
     * change bluetooth / wifi background
     *
     * @param level     signal strength (rssi)
     * @param isConnect 0 = not connected, 1 = connected
     */
    private void changeRssiBackground(int level, int isConnect) {
        // Bluetooth bands: above -70 draws three bars, -70 to -79 two, -80 to -89 one, and -90 or
        // lower none; for example -85 picks on_1. Wi-Fi has only on and off icons and ignores
        // level. DEVICETYPE must be non-null.
        if (DEVICETYPE.equals("BLUETOOTHDEVICE")) {
            if (isConnect == 0) {
                if (isLand) {//横
                    img_bluetooth
                            .setBackgroundResource(R.drawable.top_blue_bg);
                    img_bluetooth_left
                            .setBackgroundResource(R.drawable.top_blue_bg);
                } else {//竖
                    img_bluetooth
                            .setBackgroundResource(R.drawable.top_blue_bg);
                }
            } else if (isConnect == 1) {
                if (isLand) {
                    if (level > -70) {
                        img_bluetooth
                                .setBackgroundResource(R.drawable.top_blue_bg_on_3);
                        img_bluetooth_left
                                .setBackgroundResource(R.drawable.top_blue_bg_on_3);
                    } else if (level <= -70 && level > -80) {
                        img_bluetooth
                                .setBackgroundResource(R.drawable.top_blue_bg_on_2);
                        img_bluetooth_left
                                .setBackgroundResource(R.drawable.top_blue_bg_on_2);
                    } else if (level <= -80 && level > -90) {
                        img_bluetooth
                                .setBackgroundResource(R.drawable.top_blue_bg_on_1);
                        img_bluetooth_left
                                .setBackgroundResource(R.drawable.top_blue_bg_on_1);
                    } else if (level <= -90) {
                        img_bluetooth
                                .setBackgroundResource(R.drawable.top_blue_bg_on_0);
                        img_bluetooth_left
                                .setBackgroundResource(R.drawable.top_blue_bg_on_0);
                    }
                } else {
                    if (level > -70) {
                        img_bluetooth
                                .setBackgroundResource(R.drawable.top_blue_bg_on_3);
                    } else if (level <= -70 && level > -80) {
                        img_bluetooth
                                .setBackgroundResource(R.drawable.top_blue_bg_on_2);
                    } else if (level <= -80 && level > -90) {
                        img_bluetooth
                                .setBackgroundResource(R.drawable.top_blue_bg_on_1);
                    } else if (level <= -90) {
                        img_bluetooth
                                .setBackgroundResource(R.drawable.top_blue_bg_on_0);
                    }
                }
            }
        } else if (DEVICETYPE.equals("WIFIDEVICE")) {
            if (isConnect == 0) {
                if (isLand) {//横
                    img_bluetooth
                            .setBackgroundResource(R.drawable.disablewifi_bg);
                    img_bluetooth_left
                            .setBackgroundResource(R.drawable.disablewifi_bg);
                } else {//竖
                    img_bluetooth
                            .setBackgroundResource(R.drawable.disablewifi_bg);
                }
            } else if (isConnect == 1) {
                if (isLand) {
                    Log.e("changeRssiBackground", "changeRssiBackground");
                    img_bluetooth
                            .setBackgroundResource(R.drawable.ablewifi_bg);
                    img_bluetooth_left
                            .setBackgroundResource(R.drawable.ablewifi_bg);
                } else {
                    img_bluetooth
                            .setBackgroundResource(R.drawable.ablewifi_bg);
                }
            }
        }
    }

	/**
	 * type 0 is the phone's own battery, type 1 the device battery, and type 2 the device while
	 * charging. Any other type changes nothing. Landscape writes both view sets and portrait
	 * writes only the right-hand one.
	 */
	private void changeBettaryBackground(int bettary,int type){
		if (type==0){
			if (isLand){
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				tv_electricity.setText(getResources().getString(R.string.charge_mobile));
				tv_electricity_left.setText(getResources().getString(R.string.charge_mobile));
				tv_electricity.setTextColor(Color.WHITE);
				tv_electricity_left.setTextColor(Color.WHITE);
				tv_battery.setText(bettary + "%");
				tv_battery.setVisibility(View.VISIBLE);
				tv_battery_left.setText(bettary + "%");
				tv_battery_left.setVisibility(View.VISIBLE);
				rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg);
				rl_battery_anim_left.setBackgroundResource(R.drawable.top_battery_bg);

			}else{
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				tv_electricity.setText(getResources().getString(R.string.charge_mobile));
				tv_electricity.setTextColor(Color.WHITE);
				tv_battery.setText(bettary + "%");
				tv_battery.setVisibility(View.VISIBLE);
				rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg);
			}


		}else if (type==1){
			if (isLand){
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				tv_electricity.setText(getResources().getString(R.string.electricity));
				tv_electricity_left.setText(getResources().getString(R.string.electricity));
				tv_electricity.setTextColor(Color.WHITE);
				tv_electricity_left.setTextColor(Color.WHITE);
				tv_battery.setText(bettary + "%");
				tv_battery.setVisibility(View.VISIBLE);
				tv_battery_left.setText(bettary + "%");
				tv_battery_left.setVisibility(View.VISIBLE);
				// 1 to 20 percent draws orange and above 20 draws blue: 20 is orange and 21 is
				// blue. Zero or below leaves the previous icon.
				if (bettary<=20 && bettary>0){
					rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg_orange);
					rl_battery_anim_left.setBackgroundResource(R.drawable.top_battery_bg_orange);
				}else if (bettary > 20){
					rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg_blue);
					rl_battery_anim_left.setBackgroundResource(R.drawable.top_battery_bg_blue);
				}

			}else {
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				tv_electricity.setText(getResources().getString(R.string.electricity));
				tv_electricity.setTextColor(Color.WHITE);
				tv_battery.setText(bettary+"%");
				tv_battery.setVisibility(View.VISIBLE);
				if (bettary<=20 && bettary>0){
					rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg_orange);
				}else if (bettary > 20){
					rl_battery_anim.setBackgroundResource(R.drawable.top_battery_bg_blue);
				}

			}
		}

		if (type == 2){
			// A full charge stops the animation, hides the percentage and shows the full label in
			// orange.
			if (bettary == 100) {
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				if (isLand) {
					rl_battery_anim.setBackgroundResource(R.drawable.battery_3);
					rl_battery_anim_left.setBackgroundResource(R.drawable.battery_3);
					tv_battery.setText(bettary + "%");
					tv_battery.setVisibility(View.GONE);
					tv_battery_left.setText(bettary + "%");
					tv_battery_left.setVisibility(View.GONE);
					tv_electricity.setText(getResources().getString(R.string.charge_full));
					tv_electricity_left.setText(getResources().getString(R.string.charge_full));
					tv_electricity.setTextColor(Color.rgb(255, 97, 0));
					tv_electricity_left.setTextColor(Color.rgb(255, 97, 0));
				}else {
					rl_battery_anim.setBackgroundResource(R.drawable.battery_3);
					tv_battery.setVisibility(View.GONE);
					tv_battery.setText(bettary + "%");
					tv_electricity.setText(getResources().getString(R.string.charge_full));
					tv_electricity.setTextColor(Color.rgb(255, 97, 0));
				}
			}else {
				// The running check uses the stored drawable, so a charge update while the
				// animation runs only refreshes the hidden percentage text.
				if (!animationDrawable.isRunning()) {
					if (isLand) {
						rl_battery_anim.setBackgroundResource(R.drawable.battaryanim);
						rl_battery_anim_left.setBackgroundResource(R.drawable.battaryanim);
						tv_electricity.setText(getResources().getString(R.string.charge));
						tv_electricity_left.setText(getResources().getString(R.string.charge));
						tv_electricity.setTextColor(Color.rgb(255, 97, 0));
						tv_electricity_left.setTextColor(Color.rgb(255, 97, 0));
						if (handID == 0) {
							// The drawable is re-read from the visible side's view after its
							// background is swapped, so the animation that starts is the one the
							// user sees.
							animationDrawable = (AnimationDrawable) rl_battery_anim.getBackground();
							animationDrawable.start();
						} else if (handID == 1) {
							animationDrawable = (AnimationDrawable) rl_battery_anim_left.getBackground();
							animationDrawable.start();
						}

					} else {
						rl_battery_anim.setBackgroundResource(R.drawable.battaryanim);
						tv_electricity.setText(getResources().getString(R.string.charge));
						tv_electricity.setTextColor(Color.rgb(255, 97, 0));
						animationDrawable = (AnimationDrawable) rl_battery_anim.getBackground();
						animationDrawable.start();
					}
				}
				if (isLand) {
					tv_battery.setText(bettary + "%");
					tv_battery.setVisibility(View.GONE);
					tv_battery_left.setText(bettary + "%");
					tv_battery_left.setVisibility(View.GONE);
				}else {
					tv_battery.setVisibility(View.GONE);
					tv_battery.setText(bettary + "%");

				}
			}
		}


	}


	/**
	 * type 0 draws placeholders with the unit's suffix. type 1 prints temp as given with the
	 * suffix, without conversion. Other types change nothing.
	 */
	private void changeTempBackground(int temp,int type){
		if (type == 0){
			if (isLand){
				if (unitID == 0){
					tv_temperature.setText("---"+"℃");
					tv_temperature_left.setText("---"+"℃");
				}else if (unitID == 1){
					tv_temperature.setText("---"+"°F");
					tv_temperature_left.setText("---"+"°F");
				}else if(unitID == 2){
					tv_temperature.setText("---"+"℃");
					tv_temperature_left.setText("---"+"℃");
				}

			}else {
				if (unitID == 0){
					tv_temperature.setText("---"+"℃");
				}else if (unitID == 1){
					tv_temperature.setText("---"+"°F");
				}else if(unitID == 2){
					tv_temperature.setText("---"+"℃");
				}
			}


		}else if (type == 1){
			if (isLand){
				if (unitID == 0){
					tv_temperature.setText(temp+"℃");
					tv_temperature_left.setText(temp+"℃");
				}else if (unitID == 1){
					tv_temperature.setText(temp+"°F");
					tv_temperature_left.setText(temp+"°F");
				}else if(unitID == 2){
					tv_temperature.setText(temp+"℃");
					tv_temperature_left.setText(temp+"℃");
				}

			}else {
				if (unitID == 0){
					tv_temperature.setText(temp+"℃");
				}else if (unitID == 1){
					tv_temperature.setText(temp+"°F");
				}else if(unitID == 2){
					tv_temperature.setText(temp+"℃");
				}
			}

		}
	}

	/**
	 * type 0 draws placeholders and the neutral depth icon. type 1 colours the icon, writes the
	 * depth and raises or clears the shallow warning. Other types change nothing.
	 */
	private void changeDeepBackground(float waterDeep,int type){
		if (type == 0){
			if (isLand){
				if (unitID == 0){
					tv_degree.setText("---m");
					tv_degree_left.setText("---m");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg);
				}else if (unitID == 1){
					tv_degree.setText("---ft");
					tv_degree_left.setText("---ft");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg);
				}else if(unitID == 2){
					tv_degree.setText("---ft");
					tv_degree_left.setText("---ft");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg);
				}

			}else {
				if (unitID == 0){
					tv_degree.setText("---m");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
				}else if (unitID == 1){
					tv_degree.setText("---ft");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
				}else if(unitID == 2){
					tv_degree.setText("---ft");
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
				}
			}

		}else if (type==1){
			if (!isLand) {
				// Between 0 and 1 metre draws orange, and 1 or more draws blue. Zero or below
				// keeps the previous icon.
				if (waterDeep > 0 && waterDeep < 1){
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg_orange);
				}else if (waterDeep >= 1){
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg_blue);
				}
			}else {
				if (waterDeep > 0 && waterDeep < 1){
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg_orange);
			        iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg_orange);
				}else if (waterDeep >= 1){
					iv_deep.setBackgroundResource(R.drawable.top_deep_bg_blue);
					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg_blue);
				}
			}
			// Each call builds its own Timer. Its task runs once, 500 ms later, and moves the
			// colour flip back onto the UI thread, because views may only be touched there.
			Timer timer = new Timer();
			// 切换浅水提示文字的颜色
			TimerTask task = new TimerTask() {

				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							if (clo == 0) {
								clo = 1;
								setTv_text(R.string.shallow_deep,mColors[clo]);
							} else if (clo == 1) {
								clo = 0;
								setTv_text(R.string.shallow_deep,mColors[clo]);
							}
						};
					});
				}
			};
			// Rounds to one decimal, half up: 0.56 gives 0.6 and 0.54 gives 0.5, while the -1
			// placeholder stays -1.0. The raw value still picks the colour above, so colour and
			// warning can differ near a boundary.
			float fl = Math.round(waterDeep * 10)/10.0f;
			if (!isLand) {
				// Portrait: a shallow reading schedules the blink but still shows the number. Feet
				// are fl × 3.28 rounded half up to two places, so 2.5 m shows 8.2 ft.
				if (fl < WATERDEEP_LEAST) {
					// 水深小于预警值时闪烁提示
					timer.schedule(task,500);
					if (unitID == 0){
						// The string compare catches the -1 placeholder after rounding, which
						// prints as "-1.0".
						if (String.valueOf(fl).equals("-1.0")){
							tv_degree.setText("---m");
						}else {
							tv_degree.setText(fl + "m");
						}
					}else if (unitID == 1){
						float d = new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						tv_degree.setText(d + "ft");
					}else if (unitID == 2){
						float d = new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						tv_degree.setText(d + "ft");
					}

				} else {

					// A normal depth hides the status line, except during a replay, where it keeps
					// the playback text.
					if (!isRepaly)
					setTv_text(-1,mColors[0]);
					if (unitID == 0){
						if (String.valueOf(fl).equals("-1.0")){
							tv_degree.setText("---m");
						}else {
							tv_degree.setText(fl + "m");
						}
					}else if (unitID == 1){
						float d = new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						tv_degree.setText(d + "ft");
					}else if (unitID == 2){
						float d = new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						tv_degree.setText(d + "ft");
					}

				}
			} else {
				// Landscape: a shallow reading shows placeholders instead of the number. The
				// status line is hidden now and brought back by the timer task 500 ms later.
				if (fl < WATERDEEP_LEAST) {
					// 水深小于预警值时闪烁提示
					timer.schedule(task,500);
					if (unitID == 0){
						tv_degree.setText("---m");
						tv_degree_left.setText("---m");
					}else if (unitID == 1){
						tv_degree.setText("---ft");
						tv_degree_left.setText("---ft");
					}else if (unitID == 2){
						tv_degree.setText("---ft");
						tv_degree_left.setText("---ft");
					}
					if (!isRepaly)
						setTv_text(-1,mColors[0]);
				} else {
					if (!isRepaly)
						setTv_text(-1,mColors[0]);
					if (unitID == 0) {
						if (String.valueOf(fl).equals("-1.0")){
							tv_degree.setText("---m");
							tv_degree_left.setText("---m");
						}else {
							tv_degree.setText(fl + "m");
							tv_degree_left.setText(fl + "m");
						}
					}else if (unitID == 1){
						float d = new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						tv_degree.setText(d + "ft");
						tv_degree_left.setText(d + "ft");
					}else if (unitID == 2){
						float d = new BigDecimal(fl * 3.28).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						tv_degree.setText(d + "ft");
						tv_degree_left.setText(d + "ft");
					}
				}
			}
		}
	}

	/**
	 * Reuses one Toast object for every call and gives it a new view each time, so the new icon
	 * shows. ctx is used for the Toast only on the first call. The 60x60 size is in pixels.
	 */
	public void myTosat(Context ctx ,int imageId ){
		LinearLayout toastLayout = null;
		if (locktoast == null) {
			locktoast = new Toast(ctx);
			locktoast.setDuration(Toast.LENGTH_SHORT);
			locktoast.setGravity(Gravity.CENTER,0,0);
			toastLayout = new LinearLayout(ctx);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(60, 60);
			toastLayout.setLayoutParams(params);
			toastLayout.setOrientation(LinearLayout.HORIZONTAL);
			toastLayout.setGravity(Gravity.CENTER);
			ImageView image = new ImageView(ctx);
			image.setBackgroundResource(imageId);
			toastLayout.addView(image);
		} else {
			toastLayout = new LinearLayout(ctx);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(60, 60);
			toastLayout.setLayoutParams(params);
			toastLayout.setOrientation(LinearLayout.HORIZONTAL);
			toastLayout.setGravity(Gravity.CENTER);
			ImageView image = new ImageView(ctx);
			image.setBackgroundResource(imageId);
			toastLayout.addView(image);
		}

		locktoast.setView(toastLayout);
		locktoast.show();
	}

	/**
	 * Shows the given status string in the visible side's text view, in the given colour, and
	 * hides the other side's. Only the searching status shows the progress bar. -1 hides the text
	 * and both bars. Any other id changes nothing, as does a handID other than 0 or 1 in
	 * landscape.
	 */
	public void setTv_text(int stringID, int color) {
		if (stringID == R.string.seaching) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text
					.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.VISIBLE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left
					.setText(getResources().getString(stringID));
					tv_text_left.setTextColor(color);
					progressbar_left.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setText(getResources().getString(stringID));
				tv_text.setTextColor(color);
				progressbar.setVisibility(View.VISIBLE);
			}
		} else if (stringID == R.string.dectecting) {
			if(isLand){
				if(handID==0){
					//一直隐藏进度条
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setText(getResources()
							.getString(stringID));
					tv_text.setTextColor(color);
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources()
							.getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
			
		} else if (stringID == R.string.fishFinder_notOpen) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text
					.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == R.string.outofwater) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text
					.setText(getResources().getString(stringID));
					tv_text.setTextColor(color);
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == R.string.shallow_deep) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == R.string.history_file_playback) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text
					.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == R.string.initing) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.VISIBLE);
					tv_text.setTextColor(color);
					tv_text.setText(getResources().getString(stringID));
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.VISIBLE);
					tv_text_left.setTextColor(color);
					tv_text_left
					.setText(getResources().getString(stringID));
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setTextColor(color);
				tv_text.setText(getResources()
						.getString(stringID));
				progressbar.setVisibility(View.GONE);
			}
		} else if (stringID == -1) {
			if(isLand){
				if(handID==0){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
				}else if(handID==1){
					tv_text.setVisibility(View.GONE);
					tv_text_left.setVisibility(View.GONE);
					progressbar_left.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
				}
			}else{
				tv_text.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pages 0 and 2 show the visible side's top bar; page 1 hides it together with the finger
	 * hint. The parameter shadows the static field with the same name.
	 */
	private void setViewpager(int viewpagerNum) {
			if(isLand){
				if (viewpagerNum == 0 || viewpagerNum == 2) {
					if(handID==0){
						ll_top.setVisibility(View.VISIBLE);
					}else if(handID==1){
						ll_top_left.setVisibility(View.VISIBLE);
					}
				} else {
					if(handID==0){
						ll_top.setVisibility(View.GONE);
						fingerimage.setVisibility(View.GONE);
					}else if(handID==1){
						ll_top_left.setVisibility(View.GONE);
						fingerimage_left.setVisibility(View.GONE);
					}
				}
			}else{
				if (viewpagerNum == 0 || viewpagerNum == 2) {
					rl_top.setVisibility(View.VISIBLE);
				} else {
					rl_top.setVisibility(View.GONE);
					fingerimage.setVisibility(View.GONE);
				}
			}
	}
	
	/**
	 * Returning false here does not block fling detection, because the activity passes each
	 * unconsumed event on to the detector.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	/**
	 * Gestures count only when travel along the dominant axis exceeds SLIDENUM. In landscape,
	 * right-handed: a left fling hides the top menu and raises the bottom panel, and a right fling
	 * lowers the panel; both need enableFling or debug mode. A downward fling lowers the panel and
	 * shows the menu, and an upward fling hides the menu; these need neither. Portrait swaps the
	 * axes. Every fling is reported as consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// handID is re-read from storage on each fling, so a setting changed elsewhere takes
		// effect before the next rebuild.
		sp = MyApplication.context().getSharedPreferences(
				"setting", MODE_PRIVATE);
		handID= sp.getInt("handID", 0);
		
		if(isLand){
			if(handID == 0){
				// Example: a fling from x 500 to x 380 travels 120 pixels, over SLIDENUM, and
				// counts as a left swipe if it moved faster across than down.
				if (e1.getX() - e2.getX() > SLIDENUM
						&& Math.abs(velocityY) < Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (isShow2) {
							isShow2 = false;
							getMenuTransAnim(rl_fram_all, 0, -anim_width)
									.start();
						}
						// slidePosition moves only between 1 and 2, so repeated flings in one
						// direction start no further animations.
						if (slidePosition != 2
								&& slidePosition == 1) {
							slidePosition = 2;
							getBottomTransAnim(rl_bottom, 0,
									-anim_bottom_height_1).start();
						}
					}
				} else if (e2.getX() - e1.getX() > SLIDENUM
						&& Math.abs(velocityY) < Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (slidePosition != 1
								&& slidePosition == 2) {
							slidePosition = 1;
							getBottomTransAnim(rl_bottom,
									-anim_bottom_height_1, 0).start();
						}
					}
				} else if (e2.getY() - e1.getY() > SLIDENUM
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (slidePosition == 2) {
						slidePosition = 1;
						getBottomTransAnim(rl_bottom,
								-anim_bottom_height_1, 0).start();
					}
					if (!isShow2) {
						isShow2 = true;
						getMenuTransAnim(rl_fram_all, -anim_width, 0)
								.start();
					}

				} else if (e1.getY() - e2.getY() > SLIDENUM
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (isShow2) {
						isShow2 = false;
						getMenuTransAnim(rl_fram_all, 0, -anim_width)
								.start();
					}
				}
			}else if(handID == 1){
				// Left-handed landscape mirrors the horizontal directions. The panel moves to
				// +anim_bottom_height_1 on a right fling and back to 0 on a left fling.
				if (e1.getX() - e2.getX() > SLIDENUM
						&& Math.abs(velocityY) < Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (slidePosition != 1
								&& slidePosition == 2) {
							slidePosition = 1;
							getBottomTransAnim(rl_bottom_left,
									anim_bottom_height_1, 0).start();
						}
					}
				} else if (e2.getX() - e1.getX() > SLIDENUM
						&& Math.abs(velocityY) < Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (isShow2) {
							isShow2 = false;
							getMenuTransAnim(rl_fram_all, 0, -anim_width)
									.start();
						}
						if (slidePosition != 2
								&& slidePosition == 1) {
							slidePosition = 2;
							getBottomTransAnim(rl_bottom_left, 0,
									anim_bottom_height_1).start();
						}
					}
				} else if (e2.getY() - e1.getY() > SLIDENUM
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (slidePosition == 2) {
						slidePosition = 1;
						getBottomTransAnim(rl_bottom_left,
								anim_bottom_height_1, 0).start();
					}
					if (!isShow2) {
						isShow2 = true;
						getMenuTransAnim(rl_fram_all, -anim_width, 0)
								.start();
					}

				} else if (e1.getY() - e2.getY() > SLIDENUM
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (isShow2) {
						isShow2 = false;
						getMenuTransAnim(rl_fram_all, 0, -anim_width)
							.start();
					}
				}
			}
		}else{
			// Portrait, right-handed: an upward fling hides the menu and raises the bottom panel,
			// and a downward fling lowers it; both need enableFling or debug mode. A left fling
			// lowers the panel and shows the menu, and a right fling hides the menu.
			if(handID == 0){
				if (e1.getY() - e2.getY() > SLIDENUM
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (isShow) {
							isShow = false;
							getMenuTransAnim(rl_fram_all, 0,
									anim_width).start();
						}
						if (slidePosition != 2
								&& slidePosition == 1) {
							slidePosition = 2;
							getBottomTransAnim(rl_bottom, 0,
									-anim_bottom_height_1).start();
						}
					}
				} else if (e2.getY() - e1.getY() > SLIDENUM
						&& Math.abs(velocityY) > Math
								.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (slidePosition != 1
								&& slidePosition == 2) {
							slidePosition = 1;
							getBottomTransAnim(rl_bottom,
									-anim_bottom_height_1, 0).start();
						}
					}
				} else if (e1.getX() - e2.getX() > SLIDENUM
						&& Math.abs(velocityX) > Math
								.abs(velocityY)) {
					if (slidePosition == 2) {
						slidePosition = 1;
						getBottomTransAnim(rl_bottom,
								-anim_bottom_height_1, 0).start();
					}
					if (!isShow) {
						isShow = true;
						getMenuTransAnim(rl_fram_all, anim_width, 0)
								.start();
					}

				} else if (e2.getX() - e1.getX() > SLIDENUM
						&& Math.abs(velocityX) > Math
								.abs(velocityY)) {
					if (isShow) {
						isShow = false;
						getMenuTransAnim(rl_fram_all, 0, anim_width)
								.start();
					}
				}
			}else if(handID == 1){
				// Left-handed portrait slides rl_fram_all_left with negative offsets and swaps the
				// horizontal directions; the bottom panel is still rl_bottom.
				if (e1.getY() - e2.getY() > SLIDENUM
						&& Math.abs(velocityY) > Math.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (isShowLeft) {
							isShowLeft = false;
							getMenuTransAnim(rl_fram_all_left , 0,
									-anim_width).start();
						}
						if (slidePosition != 2
								&& slidePosition == 1) {
							slidePosition = 2;
							getBottomTransAnim(rl_bottom, 0,
									-anim_bottom_height_1).start();
						}
					}
				} else if (e2.getY() - e1.getY() > SLIDENUM
						&& Math.abs(velocityY) > Math.abs(velocityX)) {
					if (enableFling || isDebug) {
						if (slidePosition != 1
								&& slidePosition == 2) {
							slidePosition = 1;
							getBottomTransAnim(rl_bottom,
									-anim_bottom_height_1, 0).start();
						}
					}
				} else if (e2.getX() - e1.getX() > SLIDENUM
						&& Math.abs(velocityX) > Math.abs(velocityY)) {
					if (slidePosition == 2) {
						slidePosition = 1;
						getBottomTransAnim(rl_bottom,
								-anim_bottom_height_1, 0).start();
					}
					if (!isShowLeft) {
						isShowLeft = true;
						getMenuTransAnim(rl_fram_all_left, -anim_width, 0)
								.start();
					}

				} else if (e1.getX() - e2.getX() > SLIDENUM
						&& Math.abs(velocityX) > Math.abs(velocityY)) {
					if (isShowLeft) {
						isShowLeft = false;
						getMenuTransAnim(rl_fram_all_left, 0, -anim_width)
							.start();
					}
				}
			}
		}
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 
	 * 菜单平移动画
	 * 
	 * @param start
	 *            ： view开始坐标
	 * @param end
	 *            ：view结束坐标
	 */
	public ObjectAnimator getMenuTransAnim(final View target, float start,
			float end) {
		// Landscape menus slide vertically and portrait menus horizontally, over 300 ms at a
		// linear rate. The caller starts the returned animator after flipping its show flag.
		if (isLand) {
			animator = ObjectAnimator.ofFloat(target, "translationY", new float[] { start, end });
		} else {
			animator = ObjectAnimator.ofFloat(target, "translationX", new float[] { start, end });
		}
			animator.setInterpolator(new LinearInterpolator());
			animator.setDuration(300);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The arrow is drawn from the flag the caller already flipped, so it reflects
					// the state the menu is moving to.
					if (isLand) {
						if (isShow2) {
							iv_arrow.setBackgroundResource(R.drawable.arrow3);
						} else {
							iv_arrow.setBackgroundResource(R.drawable.arrow4);
						}
						
					} else {
						if (handID == 0) {
							if (isShow) {
								iv_arrow.setBackgroundResource(R.drawable.arrow2);
							} else {
								iv_arrow.setBackgroundResource(R.drawable.arrow1);
							}
						} else if (handID == 1) {
							if (isShowLeft) {
								iv_arrow_left.setBackgroundResource(R.drawable.arrow1);
							} else {
								iv_arrow_left.setBackgroundResource(R.drawable.arrow2);
							}
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});

		return animator;
	}

	/**
	 * The axes are the reverse of getMenuTransAnim: landscape moves the panel along X and portrait
	 * along Y. It runs 300 ms at a linear rate, has no listener, and the caller starts it.
	 */
	public ObjectAnimator getBottomTransAnim(final View target, float start,
			float end) {

		if (isLand) {
			this.animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_X,
					new float[] { start, end });
		} else {
			this.animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y,
					new float[] { start, end });
		}
		this.animator.setInterpolator(new LinearInterpolator());
		this.animator.setDuration(300);

		return this.animator;
	}

	/**
	 * Animates a value from 1 to 100 and turns it into a fraction for IntEvaluator. In portrait it
	 * writes the centre area's bottom margin into both the layout params and the static. The
	 * overshoot interpolator pushes the fraction past 1 near the end, so the margin briefly passes
	 * end. Example: start 0, end 200 at value 50 gives 100. Landscape updates do nothing.
	 */
	private ValueAnimator getperformAnimate(final RelativeLayout target,
			final int start, final int end) {

		ValueAnimator animator = null;
		Log.e("performAnimate", "performAnimate");
		animator = ValueAnimator.ofInt(1, 100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			private IntEvaluator mEvaluator = new IntEvaluator();

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {

				// 获得当前动画的进度值，整型1-100之间
				int currentValue = (Integer) animator.getAnimatedValue();
				float fraction = currentValue / 100f;

				if (isLand) {

				} else {
					center_area_info_marginbottom = layoutParams_center_area_info.bottomMargin 
							= mEvaluator.evaluate(fraction, start, end);
					target.requestLayout();
				}
			}
		});
		animator.setInterpolator(new OvershootInterpolator());
		animator.setDuration(300);
		return animator;
	}

	//监听连接时广播
  	private class ConnectReceive extends BroadcastReceiver{

  		@Override
  		public void onReceive(Context context, Intent intent) {
  			// On connect: drops the phone battery receiver, draws the device battery, marks the
  			// unit linked, enables swipes for Wi-Fi, and sets the status and icons. On disconnect:
  			// clears the charge and swipe flags, listens to the phone battery again, resets the
  			// analysis, blanks the readings, and falls back to the Bluetooth type.
  			final String action = intent.getAction();
            //连接上广播
  			if (action.equals("com.pelvivex.minifisher.manager.ACTION_GATT_CONNECTED")) {
  				
  				// From here on POWERVALUE comes from the device, so the phone battery receiver is
  				// unregistered if it was registered.
  				if(isregister){
  					unregisterReceiver(mBatteryLevelReceiver);
  					isregister = false;
  				}
  				if(ischarge){
  					changeBettaryBackground(POWERVALUE,2);
  				}else{
  					changeBettaryBackground(POWERVALUE,1);
  				}
	
  				if(isLink == 0){
  					Log.e("MainActivity onReceive", "connected with "+DEVICETYPE);
  				}
  				isLink = 1;
  				
  				// DEVICETYPE must be non-null here. Only Wi-Fi turns swipes on; a Bluetooth
  				// connect leaves enableFling as it was.
  				if(DEVICETYPE.equals("WIFIDEVICE")){
  					enableFling = true;
  				}
  				if(autoOpen){
  					setTv_text(R.string.initing,mColors[0]);
  				}else{
  					setTv_text(R.string.fishFinder_notOpen,mColors[0]);
  				}
  				// Landscape writes both labels. Portrait also resets the top bar background.
  				if(isLand){//横屏
  					tv_blue.setText(getResources().getString(R.string.islink));
  					tv_blue_left.setText(getResources().getString(R.string.islink));
  					changeRssiBackground(-75,1);
  				}else{
  					blue_top.setBackgroundResource(R.drawable.topbg);
  					tv_blue.setText(getResources().getString(R.string.islink));
  					changeRssiBackground(-75,1);
  				}
  			}
  			//断开连接广播
  			else if (action.equals("com.pelvivex.fishing.DISCONNECTED")){
  				
  				ischarge = false;
  				enableFling = false;

  				if(!isregister){
  					registerReceiver(mBatteryLevelReceiver, batteryLevelFilter);
  					isregister = true;
  				}
  				
  				isLink = 0;
  				// Clears the analysis state, so old depth data is not drawn after a reconnect.
  				valueanalyse.resetValue();

  				if(isLand){
  					setTv_text(R.string.seaching,mColors[0]);
  					iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
  					iv_deep_left.setBackgroundResource(R.drawable.top_deep_bg);
  					changeRssiBackground(0,0);
  					tv_blue.setText(getResources().getString(R.string.notlink));
  					tv_blue_left.setText(getResources().getString(R.string.notlink));
  					iv_on.setBackgroundResource(R.drawable.btoff);
  					iv_on_left.setBackgroundResource(R.drawable.btoff);
  					isOpen = false;
  					if(unitID == 0){
  						tv_temperature.setText("---\u2103");
  						tv_temperature_left.setText("---\u2103");
 						tv_degree.setText("---m");
 						tv_degree_left.setText("---m");
 					}else if(unitID == 1){
 						tv_temperature.setText("---\u00B0F");
 						tv_temperature_left.setText("---\u00B0F");
 						tv_degree.setText("---ft");
  						tv_degree_left.setText("---ft");
 					}else if(unitID == 2){
 						tv_temperature.setText("---\u2103");
 						tv_temperature_left.setText("---\u2103");
 						tv_degree.setText("---ft");
  						tv_degree_left.setText("---ft");
 					}
  					 					
	 			}else{
	 				iv_deep.setBackgroundResource(R.drawable.top_deep_bg);
	 				changeRssiBackground(0,0);
	 				tv_blue.setText(getResources().getString(R.string.notlink));
	 				iv_on.setBackgroundResource(R.drawable.btoff);
	 				setTv_text(R.string.seaching,mColors[0]);
	 				isOpen = false;

	 				if(unitID == 0){
						tv_temperature.setText("---\u2103");
						tv_degree.setText("---m");
					}else if(unitID == 1){
						tv_temperature.setText("---\u00B0F");
						tv_degree.setText("---ft");
					}else if(unitID == 2){
						tv_temperature.setText("---\u2103");
						tv_degree.setText("---ft");
					}
	 			}
  				// Any disconnect resets the type to Bluetooth, so later rebuilds use Bluetooth
  				// ranges and disabled frequency buttons until the type is set again.
  				DEVICETYPE = "BLUETOOTHDEVICE";
            }
  		}
  		
  	}

  /**
   * Home and recent-apps presses close the fisher while a device is linked. The "reason" extra
   * picks the case; other reasons, or no reason, do nothing.
   */
  private class MyReceiver extends BroadcastReceiver {  
		/**
		 * Extra key and reason values that the system puts on ACTION_CLOSE_SYSTEM_DIALOGS.
		 */
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";  
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";  
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";  
	@Override  
	public void onReceive(Context context, Intent intent) {  
		String action = intent.getAction();  
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);  
			if (reason != null) {
				if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) { // 短按Home键  
						if(isLink == 1){
							if(DEVICETYPE!=null){
								if(DEVICETYPE.equals("BLUETOOTHDEVICE")){
									bodyWeightManager.closeFisher(0);
								}else if(DEVICETYPE.equals("WIFIDEVICE")){
									bodyWeightManager.closeFisher(1);
								}
							}
							isOpen = false;
						}
				} 
				
				if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {  // 长按Home键或者activity切换键  
						if(isLink == 1){
							if(DEVICETYPE!=null){
								if(DEVICETYPE.equals("BLUETOOTHDEVICE")){
									bodyWeightManager.closeFisher(0);
								}else if(DEVICETYPE.equals("WIFIDEVICE")){
									bodyWeightManager.closeFisher(1);
								}
							}
							isOpen = false;
						} 
				} 
			}
		}  
	 }  
	}  
  	
  	/**
  	 * Dispatches the data and status actions from intentFilter. Depth data updates the open state
  	 * and is fed to the visible fragment. The other actions update the battery, temperature,
  	 * signal, replay, search, reconnect and out-of-water displays.
  	 */
  	private class MyBroadcastReceive extends BroadcastReceiver{
  		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			 // 接收到判断是否开启鱼探机
			if("minifisher.getdeep".equals(action)){
				// The first depth broadcast after autoOpen marks the fisher open and clears
				// autoOpen. After that, if the user has closed the fisher, each new packet sends
				// close again and stops here.
				if(!isRepaly){
					if(autoOpen){
						if(isLand){
							iv_on.setBackgroundResource(R.drawable.bton);
		 					iv_on_left.setBackgroundResource(R.drawable.bton);
		 					isOpen = true;
						}else{
							iv_on.setBackgroundResource(R.drawable.bton);
		 					isOpen = true;
						}
	 					autoOpen = false;
					}else{
 						if(!isOpen){
 							if(DEVICETYPE!=null){
								if(DEVICETYPE.equals("BLUETOOTHDEVICE")){
									bodyWeightManager.closeFisher(0);
								}else if(DEVICETYPE.equals("WIFIDEVICE")){
									bodyWeightManager.closeFisher(1);
								}
							}
 							return;
 						}
 						if(isLand){
 							iv_on.setBackgroundResource(R.drawable.bton);
 							iv_on_left.setBackgroundResource(R.drawable.bton);
 							isOpen = true;
 						}else{
 							iv_on.setBackgroundResource(R.drawable.bton);
 							isOpen = true;
 						}
 						
					}
				}
				
				// Readings are drawn when the fisher is open or a replay runs. Surface feeding is
				// skipped for the 250 ms after a view switch.
				if(isOpen||isRepaly){
					changeDeepBackground(valueanalyse.waterDeep,1);
					if(isSwitchView){
						Log.e(TAG, "视图切换中，返回");
						return ;
					}
					if(viewpagerNum == 0){
						// The simple view drops samples shallower than WATERDEEP_LEAST; the other
						// pages draw them.
						if(valueanalyse.waterDeep<WATERDEEP_LEAST)
							return;
						// The surfaces are only fed once the fragment has built them. The fragment
						// itself must exist, which setDefaultFragment ensures for the current
						// page.
						if(fragment_normal.surfaceView!=null)
							fragment_normal.surfaceView.addData(valueanalyse);
					}else if(viewpagerNum == 1){
						if(isOpen){
							setTv_text(-1,mColors[0]);
						}
						if(fragment_curve.mSurfaceCurfaceView!=null){
							// The curve page's vertical scale ends at 250 for Wi-Fi and at 150 for
							// any other type.
							if(DEVICETYPE.equals("WIFIDEVICE")){
								fragment_curve.mSurfaceCurfaceView.setMaxScaleY(250);
							}else{
								fragment_curve.mSurfaceCurfaceView.setMaxScaleY(150);
							}
							fragment_curve.mSurfaceCurfaceView.addData(valueanalyse);
						}
					}else if(viewpagerNum == 2){
						// The performance page draws only for Wi-Fi units; other types reach it
						// but draw nothing.
						if(DEVICETYPE.equals("WIFIDEVICE")){
							if(fragment_pro.proView!=null){
								fragment_pro.proView.addData(valueanalyse);
							}
						}
					}
				}
			}
			else if(action.equals("minifisher.getwarninfo")){
	       			// The warning type is read with a default of 0, then the warning sound plays
	       			// if voice is on.
	       			int warnType = intent.getIntExtra("warnType", 0);
	       			playSound(warnType);
	       	}
			else if(action.equals("minifisher.getpower")){
	       			// The device battery defaults to 100 when the extra is missing; the style
	       			// follows ischarge.
	       			POWERVALUE = intent.getIntExtra("power", 100);
	       			if(ischarge){
	       				changeBettaryBackground(POWERVALUE,2);
	       			}else{
	       				changeBettaryBackground(POWERVALUE,1);
	       			}
	       	}else if(action.equals("minifisher.gettemper")){
	       			// Fahrenheit is celsius × 1.8 + 32, rounded half up to two places: 20 °C shows
	       			// 68.0 °F and 21 °C shows 69.8 °F.
	       			int celsius = intent.getIntExtra("temper", 0);
	       			if(isLand){
	       				if(unitID ==0){
	       					tv_temperature.setText(celsius+"\u2103");
	        				tv_temperature_left.setText(celsius+"\u2103");
	       				}else if(unitID == 1){
	       					float temper = new BigDecimal(celsius*1.8+32).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
	       					tv_temperature.setText(temper+"\u00B0"+"F");
	        				tv_temperature_left.setText(temper+"\u00B0"+"F");
	       				}else if(unitID == 2){
	       					tv_temperature.setText(celsius+"\u2103");
	        				tv_temperature_left.setText(celsius+"\u2103");
	       				}
	        			
	           		}else{
	           			if(unitID ==0){
	           				tv_temperature.setText(celsius+"\u2103");
	           			}else if(unitID == 1){
	           				float temper = new BigDecimal(celsius*1.8+32).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
	           				tv_temperature.setText(temper+"\u00B0"+"F");
	           			}else if(unitID == 2){
	           				tv_temperature.setText(celsius+"\u2103");
	           			}
	        		}
	       	}else if(action.equals("minifisher.issearch")){

	       		// While searching on pages 0 and 2, the finger hint shows for one second and then
	       		// a timer task hides it on the UI thread. The searching text is shown unless a
	       		// replay is running.
	       		Timer timer = new Timer();
				TimerTask task = new TimerTask(){
					public void run(){
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(isLand){
										if(handID == 0){
											fingerimage.setVisibility(View.INVISIBLE);
											blue_top.setBackgroundResource(R.drawable.topbg);
										}else{
											fingerimage_left.setVisibility(View.INVISIBLE);
											blue_top_left.setBackgroundResource(R.drawable.topbg);
										}
									}else{
										fingerimage.setVisibility(View.INVISIBLE);
										blue_top.setBackgroundResource(R.drawable.topbg);
									}
								}
						
						});
					}
				};
				if(!isRepaly)
					setTv_text(R.string.seaching,mColors[0]);
				if(isLand){
					if(handID == 0){
						if(viewpagerNum ==0 || viewpagerNum==2){
							fingerimage.setVisibility(View.VISIBLE);
							blue_top.setBackgroundResource(R.drawable.topbg);
							timer.schedule(task,1000);
						}
					}else if(handID == 1){
						if(viewpagerNum ==0 || viewpagerNum==2){
							fingerimage_left.setVisibility(View.VISIBLE);
							blue_top_left.setBackgroundResource(R.drawable.topbg);
							timer.schedule(task,1000);
						}
					}
						
				}else{
					if(viewpagerNum ==0 || viewpagerNum==2){
						fingerimage.setVisibility(View.VISIBLE);
						blue_top.setBackgroundResource(R.drawable.topbg);
						timer.schedule(task,1000);
					}
				}
	       	}else if(action.equals("minifisher.reconnect")){
	       		// Sets autoOpen, so the first depth broadcast after reconnecting marks the fisher
	       		// open, then connects to the address carried in "relinkAddress".
	       		Log.e("Get Action", "try link to BT...");
	       		autoOpen = true;
	       		if(isLand){
	       			if(handID == 0){
	       				setTv_text(R.string.connecting,mColors[0]);
	       				if(viewpagerNum ==0 || viewpagerNum==2){
	    	       			fingerimage.setVisibility(View.INVISIBLE);
	    	       			blue_top.setBackgroundResource(R.drawable.topbg);
	    	           	}
	       			}else if(handID == 1){
	       				setTv_text(R.string.connecting,mColors[0]);
	       				if(viewpagerNum ==0 || viewpagerNum==2){
	    	       			fingerimage_left.setVisibility(View.INVISIBLE);
	    	       			blue_top_left.setBackgroundResource(R.drawable.topbg);
	    	           	}
	       			}
	       		}else{
	       			setTv_text(R.string.connecting,mColors[0]);
	       			if(viewpagerNum ==0 || viewpagerNum==2){
    	       			fingerimage.setVisibility(View.INVISIBLE);
    	       			blue_top.setBackgroundResource(R.drawable.topbg);
    	           	}
	       		}
	       		setTv_text(R.string.connecting,mColors[0]);
		        bodyWeightManager.connect(intent.getStringExtra("relinkAddress"));
	       	}else if(action.equals("minifisher.RSSI")){
	       		// Stored for replay records, then drawn using the Bluetooth signal bands.
	       		RSSI = intent.getIntExtra("RSSI", 0);
	       		changeRssiBackground(RSSI,1);
	       	}else if (action.equals("minifisher.isreplay")) {
	       		// "stop" resets the readings and the analysis before the button and status are
	       		// restored. The extra must be present, because changeReplayBackground calls equals
	       		// on it.
	       		String state = intent.getStringExtra("replaystate");
				if ("stop".equals(state)) {
					changeBettaryBackground(POWERVALUE,0);
					changeTempBackground(TEMPER,0);
					changeDeepBackground(WATERDEEP,0);
					valueanalyse.resetValue();
				}
				changeReplayBackground(state);
			}else if(action.equals("minifisher.wifi.rssi")){
				intent.getStringExtra("wifi_rssi");
				// Defaults to -65 when the extra is missing. Wi-Fi icons ignore the level, so any
				// value draws the connected icon.
				int wifi_rssi = intent.getIntExtra("wifi_rssi", -65);
				changeRssiBackground(wifi_rssi,1);
			}else if(action.equals("minifisher.outofwater")){
				// After 500 ms the out-of-water text flips between white and red; each broadcast
				// schedules one flip.
				Timer timer = new Timer();
				TimerTask task = new TimerTask(){

					@Override
					public void run() {
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								if(clo ==0){
									clo = 1;
									setTv_text(R.string.outofwater,mColors[1]);
								}
								else if(clo == 1){
									clo = 0;
									setTv_text(R.string.outofwater,mColors[0]);
								}
							}
							
						});
					}
					
				};
				timer.schedule(task,500);
			}
		}
  	}

}
