package com.pelvivex.minifisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.manager.DeviceManager;

/**
 * Auto-connect scanning for the last linked BLE device. The scan itself is DeviceManager's: every
 * advertisement it sees comes to AddDevice, and one matching the wanted address is handed to the
 * main screen (minifisher.reconnect) to connect.
 */
public class DeviceScanManager extends DeviceManager {
	private static final String TAG = "DeviceScanManager";
	public boolean isScan = false;
	private String scanAddress;
	// MyTask calls from a Timer thread; DeviceManager.scanLeDevice needs a Looper.
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DeviceScanManager(Activity activity) {
		super(activity);
	}

	/**
	 * Scans for period ms looking for address. A call while a scan is running is ignored.
	 */
	public void scanLeDevice(boolean enable, int period, String address) {
		if (!enable) {
			isScan = false;
			scanAddress = null;
			return;
		}
		if (isScan) {
			return;
		}
		isScan = true;
		scanAddress = address;
		mHandler.post(new Runnable() {
			public void run() {
				scanLeDevice();
			}
		});
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isScan = false;
				scanAddress = null;
			}
		}, period);
	}

	@Override
	public void AddDevice(String address) {
		super.AddDevice(address);
		String wanted = scanAddress;
		if (wanted != null && wanted.equals(address) && MainActivity.isLink == 0) {
			// Connect once per scan, although the device keeps advertising.
			scanAddress = null;
			Log.e(TAG, "found " + address + ", connect");
			// The main screen connects it and opens the fisher on its first data.
			MyApplication.context().sendBroadcast(new Intent(MainActivity.BROADCAST_GET_RECONNECT).putExtra("relinkAddress", address));
		}
	}
}
