/*
 * Reports network state and device identity through one Context, taken from MyApplication when the
 * class first loads. The network checks query ConnectivityManager on each call and keep nothing.
 * The two identifiers are created on first request and saved in the "setting" preferences file,
 * apart from the file PreferenceUtils uses. Later calls, and later launches, therefore return the
 * same text unless that file is cleared.
 */
package com.pelvivex.minifisher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvivex.minifisher.application.MyApplication;

import java.util.UUID;

/**
 * 获取系统信息
 * 各种网络连接状态检测
 * 获取udid、device id
 * 
 */
public class DeviceUtils {
	
	public final static String NETWORK_WIFI = "wifi";
	public final static String NETWORK_MOBILE = "mobile";
	
	/**
	 * Used by every method here except px2dip, which takes its own Context parameter.
	 */
	public static Context context = MyApplication.context();
	
	/**
	 * 判断wifi是否已连接
	 * 
	 * @return
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Unlike isWifiConnected, this looks only at the currently active network of any type, and
		// tests availability rather than connection.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 获得网络的类型，如wifi，mobile等
	 * 
	 * @return
	 */
	public static String getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return "unknown";
		}
		// An active network that is neither Wi-Fi nor mobile also yields "unknown", the same as
		// having no active network.
		return (info.getType() == ConnectivityManager.TYPE_WIFI) ? NETWORK_WIFI : ((info.getType() == ConnectivityManager.TYPE_MOBILE) ? NETWORK_MOBILE : "unknown");
	}
	
	public static String getUdid(){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String udid = sp.getString("udid", null);
		// The random UUID is made only when none is stored. commit writes it synchronously, so it
		// is on disk before the value is returned.
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			sp.edit().putString("udid", udid).commit();
		}
		return udid;
	};
	
	public static String getHardwareId(){
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String did = sp.getString("deviceid", null);
		if(did==null){
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so the hashCode
			// calls below never receive null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			
			androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// The Android ID hash fills the high 64 bits of the UUID; the device ID and SIM serial
			// hashes are combined into the low 64 bits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			did = deviceUuid.toString();
			sp.edit().putString("deviceid", did).commit();
		}
		return did;
	};
	
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip( Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
}
