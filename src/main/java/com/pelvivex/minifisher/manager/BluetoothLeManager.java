/*
 * Manages one Bluetooth Low Energy link for the app. initialize() obtains and enables the adapter,
 * and connect() opens a GATT connection whose events all arrive in mGattCallback. That callback
 * then discovers services, turns on notifications, issues spaced-out reads of information
 * characteristics, polls signal strength on a timer and passes incoming packets to ValueAnalyse.
 * State is shared through static fields here and in MainActivity, and results reach the rest of
 * the app as broadcasts and SharedPreferences entries. initialize() must run before connect(), and
 * write() only succeeds once service discovery has set bluetoothGattService.
 */
package com.pelvivex.minifisher.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.pelvivex.minifisher.GattInfo;
import com.pelvivex.minifisher.MainActivity;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.file.FileService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * BluetoothLeManager控制手机蓝牙硬件设备，实现连接、读、写、特征通知等功能，并通过广播反馈蓝牙连接、断开等状态。
 */
@SuppressLint("NewApi")
public class BluetoothLeManager {
    private static BluetoothAdapter mBluetoothAdapter;
    public String mBluetoothDeviceAddress;
    public BluetoothGatt mBluetoothGatt = null;
    private BluetoothManager mBluetoothManager;
    public static BluetoothGattService bluetoothGattService;
    private static BluetoothLeManager mThis = null;
    private static String TAG = "BluetoothLeManager";
    public static BluetoothGattCharacteristic mCharIdentify = null;
    public static BluetoothGattCharacteristic mCharBlock = null;
    public static BluetoothGattService mOadService;
    public static BluetoothGattService mInformationService;
    public static BluetoothGattService mDeviceNameService;
    private Activity activity;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    private BluetoothDevice device;
    /**
     * Scratch buffer of 210 bytes, filled from each notification packet in
     * onCharacteristicChanged.
     */
    byte[] storedata = new byte[210];
    int storeIndex;
    private ValueAnalyse valueanalyse;
    /**
     * Starts as BodyWeightManager.NULL and is set to CONNECTED or DISCONNECTED by the callback;
     * onConnectionStateChange reads it to decide whether an error disconnect still counts as a
     * normal disconnect.
     */
    public String connectState = BodyWeightManager.NULL;
    public final static String EXTRA_DATA = "com.pelvivex.minifisher.manager.EXTRA_DATA";
    public final static String EXTRA_STATUS = "com.pelvivex.minifisher.manager.EXTRA_STATUS";
    public final static String EXTRA_UUID = "com.pelvivex.minifisher.manager.EXTRA_UUID";
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    /**
     * Counts consecutive RSSI readings equal to preRSSI and resets to 0 on any change, so a value
     * of 4 means the last five readings were identical.
     */
    @SuppressLint("NewApi")
    public static int RSSIChangeCount = 0;
    /**
     * Only slots 0 to 2 are filled, because onReadRemoteRssi averages once RSSICnt reaches 3.
     */
    public int[] RSSIGroup = new int[5];
    public int preRSSI = 0;
    public int RSSICnt = 0;
    private Handler mHandler = new Handler();
    private Timer rssiTimer;
    /**
     * Runs on a Bluetooth binder thread, not the UI thread; mHandler is used to defer work
     * instead.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // If an error status arrives with DISCONNECTED while connectState is CONNECTED, the first
        // branch is skipped and the DISCONNECTED branch runs, so listeners still get the
        // broadcast. The same error while still connecting only closes the handle, with no
        // broadcast.
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // A link that drops (e.g. out of range) reports an error status with DISCONNECTED: handled below.
            if (status != BluetoothGatt.GATT_SUCCESS && !(newState == BluetoothProfile.STATE_DISCONNECTED
                    && BodyWeightManager.CONNECTED.equals(connectState))) {
                Log.e("BluetoothGattCallback", "ERROR status   " + status + "   newState  = " + newState);
                if (mBluetoothGatt != null) {
                    Log.e(TAG, "关闭资源");
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                MainActivity.DEVICETYPE = MainActivity.BLUETOOTHDEVICE;
                connectState = BodyWeightManager.CONNECTED;
                // The result arrives asynchronously in onServicesDiscovered, which sets up
                // notifications and reads.
                mBluetoothGatt.discoverServices();
                TimerTask rssiTask = new TimerTask() {
                    public void run() {
                        // Polls only while MainActivity.isLink is 1; each successful poll ends in
                        // onReadRemoteRssi.
                        if (MainActivity.isLink == 1 && mBluetoothGatt != null) {
                            mBluetoothGatt.readRemoteRssi();
                        }
                    }
                };
                // Cancels any earlier timer so that repeated connections do not leave several
                // pollers running; the new one starts after 2 s and fires every 500 ms.
                if (rssiTimer != null) rssiTimer.cancel();
                rssiTimer = new Timer();
                rssiTimer.schedule(rssiTask, 2000, 500);
                RSSIChangeCount = 0;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "STATE_DISCONNECTED");
                // Clearing the address makes the next connect() build a new GATT object, because
                // reuse requires a matching address.
                mBluetoothDeviceAddress = "";
                connectState = BodyWeightManager.DISCONNECTED;
                MainActivity.dataTime = 0;
                if (rssiTimer != null) rssiTimer.cancel();
                // Closes and drops the handle so that later calls see null and return early.
                if (mBluetoothGatt != null) {
                    Log.e(TAG, "关闭资源");
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                Intent intent = new Intent();
                intent.setAction(BodyWeightManager.DISCONNECTED);
                MyApplication.context().sendBroadcast(intent);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            int tmpRSSI = 0;
            // Three readings are stored and the fourth call publishes their average, discarding
            // its own reading. For example, -61, -62 and -62 sum to -185, and integer division by
            // 3 gives -61. With the 500 ms timer, this means roughly one broadcast per four polls.
            if (RSSICnt >= 3) {
                for (int i = 0; i < 3; i++) {
                    tmpRSSI += RSSIGroup[i];
                }
                tmpRSSI /= 3;
                Intent intent = new Intent();
                intent.setAction(MainActivity.BROADCAST_GET_RSSI);
                intent.putExtra("RSSI", tmpRSSI);
                MyApplication.context().sendBroadcast(intent);
                RSSICnt = 0;
            } else {
                RSSIGroup[RSSICnt] = rssi;
                RSSICnt++;
            }

            // The change counter is updated on every reading, including the one discarded by the
            // averaging branch.
            if (preRSSI != rssi) {
                RSSIChangeCount = 0;
                preRSSI = rssi;
            } else {
                RSSIChangeCount++;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e("onServicesDiscovered", "status" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e("onServicesDiscovered", "start getService");
                for (BluetoothGattService gattService : gatt.getServices()) {
                    Log.e(TAG, "Service UUID Found: " + gattService.getUuid().toString());
                }
                // Everything below depends on this service. If it is absent, no notification,
                // broadcast or read is set up for this connection.
                bluetoothGattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));

                if (bluetoothGattService != null) {
                    Log.e(TAG,
                            "Service characteristic UUID found: "
                                    + bluetoothGattService.getUuid().toString());

                    mInformationService = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                    mDeviceNameService = gatt.getService(UUID.fromString("0001800-0000-1000-8000-00805f9b34fb"));

                    bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"));
                    // Queues a descriptor write to enable notifications; incoming packets then
                    // arrive in onCharacteristicChanged.
                    setCharacteristicNotification(bluetoothGattCharacteristic, true);

                    Intent intent = new Intent();
                    intent.setAction(MainActivity.BROADCAST_GET_REINITDEV);
                    MyApplication.context().sendBroadcast(intent);
                    if (bluetoothGattService != null) {
                        // After 2 s, CONNECTED is broadcast again through the application context
                        // and BodyWeightManager.openFisher(0) is called.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction(BodyWeightManager.CONNECTED);
                                Log.e(TAG, "test 5555555555555");
                                MyApplication.context().sendBroadcast(intent);
                                Log.e(TAG, "test 6666666666666");
                                BodyWeightManager.openFisher(0);
                                Log.e(TAG, "onServicesDiscovered init");
                            }
                        }, 2000);
                    }

                    // Sends an immediate CONNECTED broadcast through the activity, ahead of the
                    // delayed one above.
                    connectState = BodyWeightManager.CONNECTED;
                    Broadcast(connectState);
                    // The reads are spaced 200 ms apart, from 400 ms to 1400 ms after discovery.
                    // BluetoothGatt accepts only one pending operation at a time, so a read issued
                    // while another is in flight returns false.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readCharacteristic(mDeviceNameService.getCharacteristic(UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb")));
                        }
                    }, 400);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readCharacteristic(mInformationService.getCharacteristic(UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb")));
                        }
                    }, 600);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readCharacteristic(mInformationService.getCharacteristic(UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")));
                        }
                    }, 800);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readCharacteristic(mInformationService.getCharacteristic(UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb")));
                        }
                    }, 1000);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readCharacteristic(mInformationService.getCharacteristic(UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb")));
                        }
                    }, 1200);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readCharacteristic(mInformationService.getCharacteristic(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")));
                        }
                    }, 1400);

                } else {
                    Log.e(TAG, "Service characteristic not found for UUID: ");
                }
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.e("onCharacteristicWrite", "onCharacteristicWrite " + characteristic.getUuid().toString());
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            Log.e(TAG, "onCharacteristicRead " + characteristic.getUuid().toString());
            String str;
            String uuid = characteristic.getUuid().toString();
            // Every read characteristic is decoded as text in the platform default charset; the
            // substring keeps the whole string.
            byte[] data = characteristic.getValue();
            str = new String(data).substring(0, new String(data).length());
            // The value read from this characteristic also becomes
            // MainActivity.BLUETOOTHDEVICETYPE.
            if ("00002a24-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                MainActivity.BLUETOOTHDEVICETYPE = str;
            }

            // Each value is saved in the "device" preferences under its UUID string, so a later
            // read of the same characteristic overwrites it. commit() writes synchronously.
            sp = MainActivity.MAINACTIVITY.getSharedPreferences("device", Context.MODE_PRIVATE);
            ed = sp.edit();
            ed.putString(uuid, str);
            ed.commit();
            Log.e("onCharacteristicRead", "characteristic onCharacteristicRead.str" + str);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            // Packets are ignored entirely while MainActivity.isRepaly is true.
            if (!MainActivity.isRepaly) {
                // File saving happens before the length check, so packets shorter than 20 bytes
                // are still written to the file.
                if(MainActivity.filesaveID == 1&&FileService.writeAble ==true){
                    try {
                        FileService fileService = FileService.getFileService(MyApplication.context());
                        fileService.saveToSDCard(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (data == null || data.length < 20) {
                    return;
                }
                List<Integer> value = new ArrayList<Integer>();
                // Only the first 20 bytes are decoded, and each is masked to an unsigned value, so
                // byte -1 (0xFF) becomes 255.
                for (int j = 0; j < 20; j++) {
                    int receive_data = data[j];
                    receive_data = receive_data & 0x000000ff;
                    value.add(receive_data);
                }
                valueanalyse.setReceivedData(value);

                for (storeIndex = 0; storeIndex < 10; storeIndex++) {
                    System.arraycopy(data, 0, storedata, storeIndex * 20, 20);
                }


                System.arraycopy(data, 0, storedata, 200, 10);
            }
        }

    };

    public BluetoothLeManager(Activity activity) {
        this.activity = activity;
        valueanalyse = ValueAnalyse.getInstance();
        valueanalyse.setMainActivity(MainActivity.MAINACTIVITY);
    }

    // 向0000fff1特征写入数据
    public boolean write(byte[] value) {
        // Returns false when the link or main service is missing, or when the fff1 characteristic
        // cannot be found.
        boolean isCW = false;
        if (mBluetoothGatt != null && bluetoothGattService != null) {
            writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
            if (value != null) {
                if (writeCharacteristic == null) {
                    return isCW;
                }
                writeCharacteristic.setValue(value);
            }
            // Returns only whether the write was queued; completion is reported in
            // onCharacteristicWrite.
            isCW = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
            // The 100 ms sleep blocks the calling thread, spacing out back-to-back writes while
            // the previous one completes.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return isCW;
    }

    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // The adapter is stored statically, so getAdapterState() and connect() depend on this
        // having run.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        } else {
            // Requests that Bluetooth be turned on; enable() returns before the adapter actually
            // reaches the on state.
            mBluetoothAdapter.enable();
        }

        return true;
    }

    /**
     * Static and not guarded: mBluetoothAdapter must be set by initialize() before this is called.
     * If the adapter is off, it asks to enable it and returns the current state without waiting.
     */
    public static int getAdapterState() {
        if (!mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "BluetoothAdapter not initialized ");
            mBluetoothAdapter.enable();
        }
        return mBluetoothAdapter.getState();
    }

    public boolean connect(final String address) {
        if (address == null || mBluetoothAdapter == null) {
            Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        } else {
            // The existing handle is reused only for the same address; the disconnect branch of
            // the callback clears the address, so after a drop this path is not taken.
            if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) { // try to reconnect
                Log.e(TAG, "Trying to connect existing mBluetoothGatt ");
                return mBluetoothGatt.connect();
            } else { // or create a new connection
                // Closes the old handle first so that it does not keep a link open alongside the
                // new one.
                if (mBluetoothGatt != null) mBluetoothGatt.close(); // made for another device
                device = mBluetoothAdapter.getRemoteDevice(address);
                if (device == null) {
                    Log.e(TAG, "Device not found.  Unable to connect.");
                } else {
                    Log.e(TAG, "Trying to create a new connection.");
                    // autoConnect is false, so a single direct attempt is made. A return of true
                    // only means the attempt started; the outcome comes through
                    // onConnectionStateChange.
                    mBluetoothGatt = device.connectGatt(activity, false, mGattCallback);
                    mBluetoothDeviceAddress = address;
                    return true;
                }
            }
        }
        return false;
    }

    public void disconnect() {
        Log.e("BluetoothLeManage", "blue disconnect");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        } else {
            // Only requests the disconnect; the DISCONNECTED callback then closes and clears the
            // handle and broadcasts.
            mBluetoothGatt.disconnect();
        }
    }

    public void BLEclose() {
        if (mBluetoothGatt != null)
            mBluetoothGatt.close();
    }

    /**
     * Returns without feedback; the value is delivered to onCharacteristicRead, which stores it in
     * preferences.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Sends through the activity; the callbacks above mostly use MyApplication.context() instead.
     */
    private void Broadcast(String action) {
        Intent intent = new Intent(action);
        activity.sendBroadcast(intent);
    }

    public static BluetoothLeManager getInstance() {
        return mThis;
    }

    /**
     * These overloads call mBluetoothGatt directly, so a link must be open. A single byte is
     * written: for example, enable true sends {1} and false sends {0}.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte value) {
        byte[] val = new byte[1];
        val[0] = value;
        characteristic.setValue(val);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic,
                                       boolean enable) {
        byte[] val = new byte[1];
        val[0] = (byte) (enable ? 1 : 0);
        characteristic.setValue(val);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Enables the local notification first, then writes the client configuration descriptor. It
     * returns false if the local call fails or the descriptor is missing, and true only when the
     * descriptor write was queued.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                                 boolean enabled) {
        boolean result = false;

        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            Log.e(TAG, "setCharacteristicNotification failed");
            return result;
        }

        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig != null) {
            if (enabled) {
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                Log.i(TAG, "disable notification");
                clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            result = mBluetoothGatt.writeDescriptor(clientConfig);
        }
        return result;
    }

    /**
     * Packs the characteristic's UUID, its current value and the status into the intent extras
     * under the EXTRA_ keys.
     */
    public void broadcastUpdate(final String action,
                                final BluetoothGattCharacteristic characteristic, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        intent.putExtra(EXTRA_STATUS, status);
        activity.sendBroadcast(intent);
    }

    /**
     * Same as above, but carries only the value.
     */
    public void broadcastUpdate(final String action,
                                final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        activity.sendBroadcast(intent);
    }

    /**
     * Turns Bluetooth off and clears the static adapter and service fields, so initialize() must
     * run again before connect().
     */
    public void destroy() {
        if (rssiTimer != null) rssiTimer.cancel();
        mBluetoothAdapter.disable();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothManager = null;
        mBluetoothAdapter = null;
        bluetoothGattService = null;
        mOadService = null;
    }
}
