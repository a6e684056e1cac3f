/*
 * Runs a five-second BLE scan through the platform BluetoothAdapter and stores the addresses of
 * the devices it finds in the "SP" preferences under the key "address". scanLeDevice starts the
 * scan and posts a delayed stop on a Handler, and each scan result is written by AddDevice.
 * destroy cancels that pending stop and ends the scan at once.
 */
package com.pelvivex.minifisher.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class DeviceManager {
    private String TAG = "DeviceManager";

    private Handler mHandler;
    // Stops scanning after 5 seconds.
    private static final long SCAN_PERIOD = 5000;
    private BluetoothAdapter mBluetoothAdapter;

    private Activity activity;

    public DeviceManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs for each advertisement received during the scan, so the same device can arrive several
     * times and each arrival writes preferences again.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            Log.i("after scan", "扫描之后");
            AddDevice(device.getAddress());
            Log.i(TAG, "add new device address !");
        }
    };

    /**
     * Uses commit, which writes synchronously on the calling thread before returning.
     */
    public void AddDevice(String address) {
        SharedPreferences sp = activity.getSharedPreferences("SP", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Set<String> addresses = new HashSet<String>();
        if (!addresses.contains(address)) {
            addresses.add(address);
        }
        editor.putStringSet("address", addresses);
        editor.commit();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread.
     */
    public void scanLeDevice() {
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mHandler = new Handler();

        mBluetoothAdapter.startLeScan(mLeScanCallback);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }, SCAN_PERIOD);
    }

    /**
     * mHandler is always set whenever mBluetoothAdapter is, since scanLeDevice assigns both;
     * removing all callbacks keeps the delayed stop from running after teardown.
     */
    public void destroy() {
        if (mBluetoothAdapter != null) {
            mHandler.removeCallbacksAndMessages(null);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        mBluetoothAdapter = null;
    }
}
