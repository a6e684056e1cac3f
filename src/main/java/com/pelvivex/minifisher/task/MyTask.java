/*
 * Runs on a timer to manage a fishing device's link automatically. It reads the saved device
 * address and type from the "device" preferences, plus static flags and timestamps on
 * MainActivity. While replay is active it only broadcasts a replay-start intent. When not linked,
 * it may broadcast a search notice, then scans for the saved Bluetooth device or closes a Wi-Fi
 * device if autoclose is set. When linked, it disconnects a Bluetooth device under time or
 * signal-count limits, and opens, closes or reports loss of a Wi-Fi device based on how long ago
 * data last arrived.
 */
package com.pelvivex.minifisher.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.pelvivex.minifisher.DeviceScanManager;
import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.manager.BluetoothLeManager;
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.util.WifiUtils;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class MyTask extends TimerTask {
	private List<WifiConfiguration> wifiConfigList;
	private String linkSSID;
	private String linkMacadress;
	private String scanAdress;
	private Activity activity;
	private WifiUtils localWifiUtils;
	private DeviceScanManager mDeviceScanManager;

	// 自动连接
	public MyTask(Activity activity) {
		this.activity = activity;
		// Uses MainActivity's static Wi-Fi helper, so that helper must already be set when this
		// task is built.
		localWifiUtils = MainActivity.localWifiUtils;
		mDeviceScanManager = new DeviceScanManager(activity);
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		// Preferences are fetched through the static MainActivity instance on every run, so that
		// instance must exist while the timer is scheduled.
		SharedPreferences sp = MainActivity.instance.getSharedPreferences(
				"device", Context.MODE_PRIVATE);
		sp.getString("linkname", null);
		String ADDRESS = sp.getString("linkaddress", null);
		String deviceType = sp.getString("deviceType", null);
		// Replay takes priority, and no connection logic runs on this tick while it is set.
		if (MainActivity.isRepaly) {
			// 下次定时器启动触发
			Intent intent = new Intent();
			intent.setAction("minifisher.isreplay");
			intent.putExtra("replaystate", "start");
			MyApplication.context().sendBroadcast(intent);
		} else {
			if (MainActivity.isLink == 0) {// 未设置成功
				if (!MainActivity.isRepaly) {
					if (mDeviceScanManager.isScan == true) {
						Intent intent = new Intent();
						intent.setAction("minifisher.issearch");
						MyApplication.context().sendBroadcast(intent);
					}
					// Nothing is reconnected until a device address has been saved.
					if (ADDRESS != null) {
						if ("BLUETOOTHDEVICE".equals(deviceType)) {
							if (Build.VERSION.SDK_INT <= 0) {
								Log.e("MyTask", "direct connect to  " + ADDRESS);
								MainActivity.bodyWeightManager
										.connect(ADDRESS);
							} else {
								Log.e("MyTask", "try to scan last BT " + ADDRESS);
								mDeviceScanManager.scanLeDevice(true,
										MainActivity.AutoConnectTaskScanDealy, ADDRESS);
							}
						} else if ("WIFIDEVICE".equals(deviceType)) {
							if (localWifiUtils.WifiCheckState() == WifiManager.WIFI_STATE_ENABLED) {
								if (MainActivity.autoclose) {
									Log.e("MyTask", "WIFI need autoclose");
									MainActivity.bodyWeightManager.closeFisher(1);
								}
							}
						}
					}
				}
			} else if (MainActivity.isLink == 1) {// 已连接
				if (MainActivity.isOpen && "BLUETOOTHDEVICE".equals(deviceType)) {// 已经自动打开
					Date curDate = new Date();
					long now = curDate.getTime();
					// Disconnects once the time since the last data exceeds
					// AutoDisconnectTimeDelay. For example, with dataTime at 10000 ms and now at
					// 15000 ms, the 5000 ms elapsed is compared against that delay.
					Boolean offBlue = (now - MainActivity.dataTime) > MainActivity.AutoDisconnectTimeDelay;
					if (offBlue) {
						Log.e("MyTask", "isopen\u03aatrue,2\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0776\u03ff\ufffd");
						BodyWeightManager.bluetoothLeManager.disconnect();
						BodyWeightManager.bluetoothLeManager.mBluetoothDeviceAddress = "";
					}
				} else if (!MainActivity.isOpen
						&& "BLUETOOTHDEVICE".equals(deviceType)) {
					// Without the opened flag, the device is dropped once RSSIChangeCount reaches
					// 10.
					if (BluetoothLeManager.RSSIChangeCount >= 10) {
						Log.e("MyTask", "isopen = false, 8次RSSI未改变 ，自动断开");
						BodyWeightManager.bluetoothLeManager.disconnect();
						BodyWeightManager.bluetoothLeManager.mBluetoothDeviceAddress = "";
					}
				} else if (MainActivity.isLink == 1 && "WIFIDEVICE".equals(deviceType)) {
					Date curDate = new Date();
					long now = curDate.getTime();
					// A one-second gap since the last data splits the cases: 800 ms gives false
					// and 1500 ms gives true.
					Boolean closeWifi = (now - MainActivity.dataTime) > 1000;
					// Losing the device's Wi-Fi connection is broadcast before any open or close
					// is attempted.
					if (!localWifiUtils.isConnectIfishing()) {
						Intent i = new Intent();
						i.setAction("com.pelvivex.fishing.DISCONNECTED");
						MyApplication.context().sendBroadcast(i);
					} else if (MainActivity.isOpen || MainActivity.autoOpen) {
						// Opening waits until more than a second has passed since the last data
						// and the device is not charging.
						if (closeWifi && !MainActivity.ischarge) {
							Log.e("MyTask", "WIFI need autoopen");
							BodyWeightManager.openFisher(1);
						}

					} else {
						// Otherwise the device is closed if data arrived within the last second or
						// autoclose is set.
						if (!closeWifi || MainActivity.autoclose) {
							Log.e("MyTask", "WIFI need autoclose");
							MainActivity.bodyWeightManager.closeFisher(1);
						}
					}
				}
			}
		}
	}
}
