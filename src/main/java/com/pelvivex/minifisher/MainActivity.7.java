package com.pelvivex.minifisher;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.view.Myviewpager_1;
import com.pelvivex.minifisher.view.Myviewpager_2;
import com.pelvivex.minifisher.view.Myviewpager_3;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 *	<p><strong>Title:</strong>MainActivity</p>
 *	<p>Description: 数据处理核心类</p>
 * */
public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener{

	//数据分析类
	public static ValueAnalyse valueanalyse;
	
	/**
	 * 0 is the normal page, 1 is the curve page and 2 is the performance page.
	 */
	public static int viewpagerNum=0;//页签号 
	
	private IntentFilter batteryLevelFilter; // 充电广播
	
	public static boolean isOpen = false;//鱼探是否开启
	
	public static boolean autoOpen = true;//是否是自动开启
	
	public static Boolean isLand = false;//是否是横屏 
	
	private TextView tv_blue;//蓝牙连接状态
	
	private TextView tv_temperature;//鱼探传回的水温状态
	
	private TextView tv_degree;//鱼探传回的水深值
	
	private TextView tv_blue_left;
	
	private TextView tv_temperature_left;
	
	private TextView tv_degree_left;
	
	private int handID;//0 右手 1 左手
	
	private int unitID;
	
    private ImageView iv_deep; // 鱼的信号值
    
    private ImageView iv_deep_left;
    
    private ImageView iv_on; // 开关显示，灯泡
    
    private ImageView iv_on_left;
    
    private RelativeLayout blue_top;
    
    private RelativeLayout blue_top_left;	
	
	public static int TEMPER = 0; // 温度，传递全局变量，便于回放记录
	
	public static float WATERDEEP = 0;
	public static float WATERDEEP_LEAST = 0.6f;
	
	public static int RSSI = 0; // 记录RSSI，便于回放记录
	
	public static int POWERVALUE = 0;
	
	/**
	 * 1 while a device is linked, 0 otherwise.
	 */
	public static int isLink = 0;//是否已连接设备
	
	public static String DEVICETYPE = "BLUETOOTHDEVICE";
	
	public static BodyWeightManager bodyWeightManager; // 蓝牙通信管理类
		
	private boolean isregister;
	
	public static boolean isRepaly = false; // 是否在回放
	
	public static boolean ischarge = false; // 是否在充电
	
	private Myviewpager_1 fragment_normal;//正常模式
	
	private Myviewpager_2 fragment_curve;//曲线模式
	
	private Myviewpager_3 fragment_pro;//性能模式
	
	private ImageView fingerimage;
	
	private ImageView fingerimage_left;
	
	private boolean enableFling;

	// View切换动画
	private boolean isSwitchView = false;
	
	private String TAG = "MainActivity";
	
	/**
	 * Index 0 is white for normal text and index 1 is red for warnings.
	 */
	private int[] mColors= {0xFFFFFFFF,Color.RED};
	
	private BatteryLevelReceiver mBatteryLevelReceiver;
	
	/**
	 * Blink state for the out-of-water text: 0 means the next flip turns it red.
	 */
	private int clo = 0;
	//监听电池电量广播
	private class BatteryLevelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			int rawlevel = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			if (rawlevel >= 0&& scale > 0) {
				// Integer percentage, e.g. level 45 of scale 50 gives 90. A missing or invalid
				// level or scale keeps the previous POWERVALUE, but the background is still
				// redrawn with it.
				POWERVALUE = (rawlevel * 100) / scale;
			}
			// Mode 0 is used for the phone's own battery. The device's power is drawn with mode 1,
			// or mode 2 while ischarge is set.
			changeBettaryBackground(POWERVALUE,0);
		}
	}
	
	
	//监听连接时广播
  	private class ConnectReceive extends BroadcastReceiver{

  		@Override
  		public void onReceive(Context context, Intent intent) {
  			final String action = intent.getAction();
            //连接上广播
  			if (action.equals("com.pelvivex.minifisher.manager.ACTION_GATT_CONNECTED")) {
  				
  				// While linked, the phone battery broadcast is turned off so it cannot overwrite
  				// the device's power. isregister keeps the register and unregister calls paired,
  				// because unregistering a receiver that is not registered throws.
  				if(isregister){
  					unregisterReceiver(mBatteryLevelReceiver);
  					isregister = false;
  				}
  				if(ischarge){
  					changeBettaryBackground(POWERVALUE,2);
  				}else{
  					changeBettaryBackground(POWERVALUE,1);
  				}
	
  				// Logs only on the change from unlinked to linked. Repeated connect broadcasts
  				// stay silent.
  				if(isLink == 0){
  					Log.e("MainActivity onReceive", "connected with "+DEVICETYPE);
  				}
  				isLink = 1;
  				
  				if(DEVICETYPE.equals("WIFIDEVICE")){
  					enableFling = true;
  				}
  				if(autoOpen){
  					setTv_text(R.string.initing,mColors[0]);
  				}else{
  					setTv_text(R.string.fishFinder_notOpen,mColors[0]);
  				}
  				// In landscape both the right-hand and left-hand views are updated. In portrait
  				// only the right-hand set exists.
  				if(isLand){//横屏
  					tv_blue.setText(getResources().getString(R.string.islink));
  					tv_blue_left.setText(getResources().getString(R.string.islink));
  					// A fixed level of -75 is shown right after connecting. Later RSSI broadcasts
  					// replace it.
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

  				// After a disconnect the phone battery is shown again, and only one registration
  				// is kept.
  				if(!isregister){
  					registerReceiver(mBatteryLevelReceiver, batteryLevelFilter);
  					isregister = true;
  				}
  				
  				isLink = 0;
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
  					// unitID 0 is Celsius and metres, 1 is Fahrenheit and feet, 2 is Celsius and
  					// feet. Any other value leaves the old text.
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
  				// The device type returns to Bluetooth, so the next session assumes Bluetooth
  				// until told otherwise.
  				DEVICETYPE = "BLUETOOTHDEVICE";
            }
  		}
  		
  	}

  private class MyReceiver extends BroadcastReceiver {  
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";  
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";  
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";  
	@Override  
	public void onReceive(Context context, Intent intent) {  
		String action = intent.getAction();  
		// Leaving through Home or the recent-apps key switches the fisher off while linked.
		// closeFisher takes 0 for Bluetooth and 1 for Wi-Fi. An unknown type sends nothing, but
		// isOpen is still cleared.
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
  	
  	private class MyBroadcastReceive extends BroadcastReceiver{
  		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			 // 接收到判断是否开启鱼探机
			if("minifisher.getdeep".equals(action)){
				// During replay the open state is left alone and the data is only drawn.
				if(!isRepaly){
					// The first depth packet after a connect or reconnect marks the fisher as
					// open. After that, autoOpen stays false.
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
 						// Depth data that arrives while the user has it switched off makes the
 						// device close again, and nothing is drawn.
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
				
				if(isOpen||isRepaly){
					changeDeepBackground(valueanalyse.waterDeep,1);
					// Packets that arrive during a view switch are dropped after the depth
					// background is updated.
					if(isSwitchView){
						Log.e(TAG, "视图切换中，返回");
						return ;
					}
					if(viewpagerNum == 0){
						// On the normal page, depths below WATERDEEP_LEAST (0.6) are not drawn.
						if(valueanalyse.waterDeep<WATERDEEP_LEAST)
							return;
						if(fragment_normal.surfaceView!=null)
							fragment_normal.surfaceView.addData(valueanalyse);
					}else if(viewpagerNum == 1){
						if(isOpen){
							setTv_text(-1,mColors[0]);
						}
						if(fragment_curve.mSurfaceCurfaceView!=null){
							if(DEVICETYPE.equals("WIFIDEVICE")){
								// The curve's Y range is 250 for Wi-Fi devices and 150 otherwise.
								fragment_curve.mSurfaceCurfaceView.setMaxScaleY(250);
							}else{
								fragment_curve.mSurfaceCurfaceView.setMaxScaleY(150);
							}
							fragment_curve.mSurfaceCurfaceView.addData(valueanalyse);
						}
					}else if(viewpagerNum == 2){
						// The performance page only draws data from Wi-Fi devices.
						if(DEVICETYPE.equals("WIFIDEVICE")){
							if(fragment_pro.proView!=null){
								fragment_pro.proView.addData(valueanalyse);
							}
						}
					}
				}
			}
			else if(action.equals("minifisher.getwarninfo")){
	       			int warnType = intent.getIntExtra("warnType", 0);
	       			playSound(warnType);
	       	}
			else if(action.equals("minifisher.getpower")){
	       			// Defaults to 100 when the broadcast carries no power value.
	       			POWERVALUE = intent.getIntExtra("power", 100);
	       			if(ischarge){
	       				changeBettaryBackground(POWERVALUE,2);
	       			}else{
	       				changeBettaryBackground(POWERVALUE,1);
	       			}
	       	}else if(action.equals("minifisher.gettemper")){
	       			int TEMPER = intent.getIntExtra("temper", 0);
	       			if(isLand){
	       				if(unitID ==0){
	       					tv_temperature.setText(TEMPER+"\u2103");
	        				tv_temperature_left.setText(TEMPER+"\u2103");
	       				}else if(unitID == 1){
	       					// Celsius to Fahrenheit, rounded half-up to 2 places. For example, 21
	       					// gives 21*1.8+32 = 69.8.
	       					float temper = new BigDecimal(TEMPER*1.8+32).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
	       					tv_temperature.setText(temper+"\u00B0"+"F");
	        				tv_temperature_left.setText(temper+"\u00B0"+"F");
	       				}else if(unitID == 2){
	       					tv_temperature.setText(TEMPER+"\u2103");
	        				tv_temperature_left.setText(TEMPER+"\u2103");
	       				}
	        			
	           		}else{
	           			if(unitID ==0){
	           				tv_temperature.setText(TEMPER+"\u2103");
	           			}else if(unitID == 1){
	           				float temper = new BigDecimal(TEMPER*1.8+32).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
	           				tv_temperature.setText(temper+"\u00B0"+"F");
	           			}else if(unitID == 2){
	           				tv_temperature.setText(TEMPER+"\u2103");
	           			}
	        		}
	       	}else if(action.equals("minifisher.issearch")){

	       		// TimerTask runs off the UI thread, so the view changes are posted back with
	       		// runOnUiThread.
	       		Timer timer = new Timer();
				TimerTask task = new TimerTask(){
					public void run(){
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(isLand){
										// handID 0 uses the right-hand views and 1 uses the
										// left-hand views.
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
						// The finger hint appears only on pages 0 and 2 and is hidden 1 second
						// later. On other pages the task is never scheduled.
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
	       		Log.e("Get Action", "try link to BT...");
	       		// Lets the first depth packet after reconnecting mark the fisher as open again.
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
	       		RSSI = intent.getIntExtra("RSSI", 0);
	       		changeRssiBackground(RSSI,1);
	       	}else if (action.equals("minifisher.isreplay")) {
	       		String state = intent.getStringExtra("replaystate");
				// On stop, the battery, temperature and depth indicators return to mode 0 and the
				// analysed values are cleared.
				if ("stop".equals(state)) {
					changeBettaryBackground(POWERVALUE,0);
					changeTempBackground(TEMPER,0);
					changeDeepBackground(WATERDEEP,0);
					valueanalyse.resetValue();
				}
				changeReplayBackground(state);
			}else if(action.equals("minifisher.wifi.rssi")){
				intent.getStringExtra("wifi_rssi");
				// Defaults to -65 when the broadcast carries no Wi-Fi signal value.
				int wifi_rssi = intent.getIntExtra("wifi_rssi", -65);
				changeRssiBackground(wifi_rssi,1);
			}else if(action.equals("minifisher.outofwater")){
				Timer timer = new Timer();
				TimerTask task = new TimerTask(){

					@Override
					public void run() {
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// Each out-of-water broadcast flips the warning text between red
								// and white after 500 ms. Repeated broadcasts make it blink.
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
