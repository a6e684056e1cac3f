package com.pelvivex.minifisher;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Window;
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
import com.pgyersdk.update.PgyUpdateManager;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.file.FileService;
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.manager.DeviceManager;
import com.pelvivex.minifisher.manager.UdpManager;
import com.pelvivex.minifisher.manager.UpdateManager;
import com.pelvivex.minifisher.util.DensityUtil;
import com.pelvivex.minifisher.util.WifiUtils;
import com.pelvivex.minifisher.view.Myviewpager_1;
import com.pelvivex.minifisher.view.Myviewpager_2;
import com.pelvivex.minifisher.view.Myviewpager_3;
import com.umeng.message.PushAgent;
import com.umeng.socialize.utils.DeviceConfig;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener {

	private String TAG="MainActivity";
	public static final String INTENT_SIMULATOR_STANDARD ="INTENT_SIMULATOR_STANDARD";//标准模式
	public static final String INTENT_SIMULATOR_BOAT ="INTENT_SIMULATOR_BOAT";//船模式
	public static final String INTENT_SIMULATOR_ICE ="INTENT_SIMULATOR_ICE";//（破冰）冰模式 
	public static final String INTENT_HISTORY ="INTENT_HISTORY";//历史记录
	
	public static final String WIFIDEVICE= "WIFIDEVICE";
	
	private boolean isSwitchView=false;//是否切换页面
	public static MainActivity MAINACTIVITY;
	
	public static long dataTime=0;
	
	public static String EXTRAS_DEVICE_NAME =null;
	public static String EXTRAS_DEVICE_ADDRESS =null;
	private static AutoConnect autoConnect=null;
	public static MainActivity instance =null;
	public static int viewpagerNum=0;
	public  static  boolean isOpen=false;
	public static boolean autoOpen =true;
	public static boolean autoclose =false;
    private FragmentManager fragmentManager;
    
    private Myviewpager_1 fragment_normal;
    private Myviewpager_2 fragment_curve;
 
    public static Boolean isLand =false;
    
    public static int TEMPER =0;
    public static float WATERDEEP =0;
    public static float WATERDEEP_LEAST =0.6f;
    public static int RSSI=0;
    public static int POWERVALUE=0;
    
	public static LinkedBlockingQueue<String> Value= new LinkedBlockingQueue<String>(10*2);//存放入队的编码
	public static List<Float> FISHDEEP;
    
    public static Boolean isRealLink =false;
    public static int isLink =0;
    public static int isRecData =0;

     public static String DEVICETYPE =MainActivity.BLUETOOTHDEVICE;
    
    private int frequencyID;//频率设置ID号
    private int unitID;//单位设置ID号
    public static int filesaveID;
    private int handID;//单双手操作
    
    private SharedPreferences sp;
    
    public static String replayFileName ="";
    
    public static boolean isRepaly =false;
    
    private PushAgent mPushAgent;

    private SharedPreferences sp_device;
    
    public static int AutoDisconnectTimeDelay =3000;//自动断开时间
    public static int AutoConnectTaskScanDealy =5000;//初始自动连接前的扫描时间

    public static boolean isDrawOrg=true;//是否绘制原始数据
    public static boolean isDrawFite=true;//是否绘制过滤数据
    
    public static int scaleNum=0;//0表示自动标寸，其它各档深度
    
	public static boolean autoChangelevel =true;
    public static int sensitiveNum=3;
    public static boolean ischarge =false;
    public static boolean  isOutOfWater=false;
   private boolean enableFling;
    
   public static BodyWeightManager bodyWeightManager;
   public static UpdateManager mUpdateManager;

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
    
    private IntentFilter intentFilter;
    private IntentFilter mConnectIntentFilter;
    private BatteryLevelReceiver mBatteryLevelReceiver;
    private IntentFilter batteryLevelFilter;
 
    public static WifiUtils localWifiUtils;
    public static UdpManager udpManager;
    public static DeviceManager deviceManager;
    
    private LinearLayout ll_top;

    public static final String BLUETOOTHDEVICE = "BLUETOOTHDEVICE";
    ConnectReceive mConnectReceive;

    public static String BLUETOOTHDEVICETYPE;
    public static int center_area_info_height;
    public static int center_area_info_marginbottom;
    public static int center_area_info_marginleft;
    public static int center_area_info_marginright;
    public static int center_area_info_margintop;
    public static int center_area_info_width;
    public static boolean isDrawSmooth;
    public static float rate;
    public static int rl_bottom_margintop;
    public static boolean switch_night_control;
    public static ValueAnalyse valueanalyse;

    private AnimationDrawable animationDrawable;
    private RelativeLayout blue_top;
    private RelativeLayout blue_top_left;
    private TextView bottom_frequency;
    private TextView bottom_frequency_left;
    private TextView bottom_scale;
    private TextView bottom_scale_left;
    private SharedPreferences brightNumPreferences;
    private SharedPreferences.Editor brightNumed;
    private RelativeLayout center_area_info;
    private RadioButton check_ice_view;
    private RadioButton check_ice_view_left;
    private RadioButton check_pro_view;
    private RadioButton check_pro_view_left;
    private RadioButton check_simple_view;
    private RadioButton check_simple_view_left;
    private GestureDetector detector;
    private RadioButton double_frequency;
    private RadioButton double_frequency_left;
    private SharedPreferences.Editor ed;
    private ImageView fingerimage;
    private ImageView fingerimage_left;
    private Myviewpager_3 fragment_pro;
    private RadioButton frequency_auto;
    private RadioButton frequency_auto_left;
    private RadioGroup frequency_radioGroup;
    private RadioGroup frequency_radioGroup_left;
    private ImageView img_bluetooth;
    private ImageView img_bluetooth_left;
    private ImageView img_voice;
    private ImageView img_voice_left;
    private boolean isregister;
    private ImageView iv_arrow;
    private ImageView iv_arrow_left;
    private ImageView iv_deep;
    private ImageView iv_deep_left;
    private ImageView iv_info;
    private ImageView iv_info_left;
    private ImageView iv_light;
    private ImageView iv_light_left;
    private ImageView iv_lockscreen;
    private ImageView iv_lockscreen_left;
    private ImageView iv_nightfish;
    private ImageView iv_nightfish_left;
    private ImageView iv_on;
    private ImageView iv_on_left;
    private RelativeLayout land_center_area_info;
    private RelativeLayout.LayoutParams layoutParams_center_area_info;
    private LinearLayout ll_drawer;
    private LinearLayout ll_drawer_left;
    private LinearLayout ll_top_left;
    private Toast locktoast;
    private RadioButton low_frequency;
    private RadioButton low_frequency_left;
    MyBroadcastReceive myBroadcastReceive;
    private MyReceiver myReceiver;
    private RelativeLayout power_top;
    private RelativeLayout power_top_left;
    private ProgressBar progressbar;
    private ProgressBar progressbar_left;
    private ImageView rl_battery_anim;
    private ImageView rl_battery_anim_left;
    private RelativeLayout rl_bottom;
    private LinearLayout rl_bottom_bottom;
    private LinearLayout rl_bottom_bottom_left;
    private RelativeLayout rl_bottom_left;
    private LinearLayout rl_bottom_top;
    private LinearLayout rl_bottom_top_left;
    public int rl_bottom_top_width;
    public int rl_bottom_width;
    private RelativeLayout rl_fishing;
    private RelativeLayout rl_fishing_left;
    private RelativeLayout rl_footprint;
    private RelativeLayout rl_footprint_left;
    private RelativeLayout rl_fram;
    private RelativeLayout rl_fram_all;
    private RelativeLayout rl_fram_all_left;
    private RelativeLayout rl_fram_left;
    private RelativeLayout rl_history;
    private RelativeLayout rl_history_left;
    private RelativeLayout rl_light;
    private RelativeLayout rl_light_left;
    private RelativeLayout rl_lockscreen;
    private RelativeLayout rl_lockscreen_left;
    private RelativeLayout rl_nightfish;
    private RelativeLayout rl_nightfish_left;
    private RelativeLayout rl_on;
    private RelativeLayout rl_on_left;
    private RelativeLayout rl_release;
    private RelativeLayout rl_release_left;
    private RelativeLayout rl_setting;
    private RelativeLayout rl_setting_left;
    private RelativeLayout rl_song;
    private RelativeLayout rl_song_left;
    private LinearLayout rl_top;
    private RelativeLayout rl_weather;
    private RelativeLayout rl_weather_left;
    private int screen_height;
    private int screen_width;
    private SeekBar seekbar_scale;
    private SeekBar seekbar_scale_left;
    private SeekBar seekbar_sensitive;
    private SeekBar seekbar_sensitive_left;
    private TextView text_scale_manu;
    private TextView text_scale_manu_left;
    private TextView text_sensitive;
    private TextView text_sensitive_left;
    private TextView text_sensitive_manu;
    private TextView text_sensitive_manu_left;
    private TextView text_view;
    private TextView text_view_left;
    private TextView tv_battery;
    private TextView tv_battery_left;
    private TextView tv_blue;
    private TextView tv_blue_left;
    private TextView tv_degree;
    private TextView tv_degree_left;
    private TextView tv_electricity;
    private TextView tv_electricity_left;
    private TextView tv_fishing_point;
    private TextView tv_fishing_point_left;
    private TextView tv_footprint;
    private TextView tv_footprint_left;
    private TextView tv_history;
    private TextView tv_history_left;
    private TextView tv_release;
    private TextView tv_release_left;
    private TextView tv_set_up;
    private TextView tv_set_up_left;
    private TextView tv_temperature;
    private TextView tv_temperature_left;
    private TextView tv_text;
    private TextView tv_text_left;
    private TextView tv_weather;
    private TextView tv_weather_left;
    private RadioGroup view_radioGroup;
    private RadioGroup view_radioGroup_left;
    private Boolean isShow = true;
    private Boolean isShow2 = true;
    private Boolean isShowLeft = true;
    private Boolean isVoice = true;
    private Boolean isLight = true;
    private int sensitivity = 50;
    FileService fileServer = new FileService(this);
    private boolean brightControl = false;
    private int[] mColors = {-1, -65536};
    private int clo = 0;
    private boolean controlnightfish = false;
    private boolean controllockscreen = false;
    float preX = 0.0f;
    float preY = 0.0f;
    public int slidePosition = 1;
    public final int SLIDENUM = 80;
    private Handler handler = new Handler();
    private int debugCount = 0;
    private boolean isDebug = false;
    
    private class BatteryLevelReceiver extends BroadcastReceiver {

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
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fragmentManager = getSupportFragmentManager();
        
        myBroadcastReceive = new MyBroadcastReceive();
        mConnectReceive = new ConnectReceive();
        mBatteryLevelReceiver = new BatteryLevelReceiver();
        batteryLevelFilter  = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        
        
        getIntent().getStringExtra("fileName");
        
        sp_device = getSharedPreferences("device", MODE_PRIVATE);
        DEVICETYPE =sp_device.getString("deviceType", BLUETOOTHDEVICE);
          
        detector = new GestureDetector(this,this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
        mPushAgent = PushAgent.getInstance(this);
	    mPushAgent.onAppStart();
	    String devToken = mPushAgent.getRegistrationId();
	    Log.e("mPushAgent",""+devToken);
	    
		PgyUpdateManager.register(MainActivity.this,
				"com.minifisher.fileProvider");
	    
	    //注册home键监听
		myReceiver = new MyReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    registerReceiver(myReceiver,homeFilter);
	    
	    //设置为手动亮度调节
	    try {
			if (Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) ==1) {
				Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				brightControl=true;
			}
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
	    brightNumPreferences = getSharedPreferences("setting",MODE_PRIVATE);
	    int brightNum =brightNumPreferences.getInt("brightNum", 0xCC);
	    Settings. System.putInt(getContentResolver(),android.provider.Settings.System. SCREEN_BRIGHTNESS,brightNum);
	    brightNumed= brightNumPreferences.edit();
	    brightNumed.putInt("brightNum",0xCC);
	    brightNumed.commit();
	    
	    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
	    	warnDialog();
		}
	    
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		filesaveID =sp.getInt("filesaveID", 1);
		if (filesaveID ==1) {//开始自动存储,则在该界面创建新文件
			FileService fileServer = FileService.getFileService(MyApplication.context());
			fileServer.CreatSaveFile(DEVICETYPE);
		}
		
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
        valueanalyse = ValueAnalyse.getInstance();
		MAINACTIVITY =this;
	    instance =this;
		
		localWifiUtils = new WifiUtils(this);
		udpManager = new UdpManager(this);
		
		bodyWeightManager = new BodyWeightManager(this);
		
		//软件更新注册
		mUpdateManager =new UpdateManager(this);
		UpdateManager.urlAddress= "http://update.firmware.example:8089/AppUpdate/firmwareFFS1.xml";
		if (DeviceConfig.isNetworkAvailable(MainActivity.this)) {
			mUpdateManager.downloadImage(1);
		}
		mUpdateManager.startListener();
		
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
		
		deviceManager =new DeviceManager(this);//初始化设备管理者
		isOutOfWater=false;
		ischarge=false;
		enableFling=false;
		udpManager.startUdp();
	}
	
	int count=0;
	
    private ObjectAnimator animator = null;
    private int anim_width =DensityUtil.SIZE_50;
    private int anim_bottom_height_1 =DensityUtil.SIZE_240;


}
