/*
 * Lists nearby fishing devices found over Bluetooth LE and Wi-Fi, lets the user connect to one,
 * and opens per-device screens for the linked one. onCreate checks for Bluetooth, notes the
 * current Wi-Fi link and starts a 3-second BLE scan followed by a Wi-Fi scan. Both scans feed a
 * single adapter whose rows are maps keyed "BLUETOOTHDEVICE" or "WIFIDEVICE". Tapping a row while
 * unlinked stores "linkaddress" and "deviceType" in the "device" preferences, then polls every 2
 * seconds until MainActivity.isLink becomes 1 or six ticks pass. getView writes per-position keys
 * into the same preferences, and the click, rename and scan code read them back, so list order and
 * stored keys must match.
 */
package com.pelvivex.minifisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.dialog.WaitingDialog;
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.util.WifiInfoUtils;
import com.pelvivex.minifisher.util.WifiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EquitmentmanagerActivity extends Activity {
    private final static String TAG = EquitmentmanagerActivity.class.getName();
    ListView mListView=null;
    private  TextView tv_title_header, tv_left;
    private  ImageView btn_left, img_chooseconnect;

    private RelativeLayout equitmentmanager_main;
    private WaitingDialog waitingDialog;
    private ProgressBar progressBar;
    private TextView tv_connected_device;
    /**
     * Reassigned to the "device" preference file in many methods; scanLeDevice(true) runs in
     * onCreate and sets it before any startWaitDialog tick reads "linkaddress" from it.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    /*** wifi */
    private List<String> wifiListString = new ArrayList<String>();
    /**
     * Network id from WifiUtils, where -1 means none found. Set by a Wi-Fi row click, or from the
     * current connection in scanLeDevice; the wait ticks and the Wi-Fi disconnect in
     * onActivityResult both use it.
     */
    protected int wifiItemId = -1;
    /**
     * Static, and copied from MainActivity in onCreate, so MainActivity must have created it
     * before this screen opens.
     */
    private static  WifiUtils localWifiUtils;
    /**
     * Written on the scanWifi worker thread, then read by the Runnable that thread posts to the UI
     * thread.
     */
    private List<ScanResult> wifiResultList;
    /**
     * bluetooth
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created on the main thread, so the delayed BLE stop posted in scanLeDevice runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Timer
     */
    protected Timer waitConnTimer;
    private TimerTask waitConnTask;
    /**
     * One-second refresh timer started in initView and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Ticks since the last startWaitDialog. With a 2000 ms period from delay 0, ticks fall at 0,
     * 2, 4, 6, 8 and 10 s; the sixth tick (count 6) reports TIMEOUT about 10 s in, unless the link
     * came up first.
     */
    private int waitConnCount = 0;

    /**
     * Stops scanning after 3 seconds.
     */
    private static final long SCAN_PERIOD = 3000;
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult branches on resultCode
     * only, so this code is never matched there.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * single link
     */

    private String linkSSID;
    private String linkMacadress;

    /**
     * SSIDs already shown as Wi-Fi rows, so repeated scan results add no duplicate row; cleared
     * together with the adapter in scanLeDevice(true).
     */
    private ArrayList<String> initScanResult;
    /**
     * BLE devices already shown; BluetoothDevice equality compares addresses, so each address
     * gives at most one row per scan.
     */
    private ArrayList<BluetoothDevice> initBluetoothDevice;

    private MyLeDeviceListAdapter mLeDeviceListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equitmentmanager);

        equitmentmanager_main = (RelativeLayout) findViewById(R.id.equitmentmanager_main);

        // Landscape and portrait use different backgrounds; onConfigurationChanged repeats this
        // choice on rotation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            equitmentmanager_main.setBackgroundResource(R.drawable.bg1);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            equitmentmanager_main.setBackgroundResource(R.drawable.bg);
        }
        localWifiUtils = MainActivity.localWifiUtils;
        initScanResult  = new ArrayList<String>();
        initBluetoothDevice = new ArrayList<BluetoothDevice>();
        initBluetooth();
        isSupportbt();
        if (mBluetoothAdapter == null) return; // finish() above does not end onCreate
        // WifiCheckState is compared with the WifiManager state constants, so only an enabled
        // radio has its connection SSID and BSSID recorded.
        if (localWifiUtils.WifiCheckState() == WifiManager.WIFI_STATE_ENABLED) {
            linkSSID = localWifiUtils.localWifiManager.getConnectionInfo().getSSID();
            linkMacadress = localWifiUtils.localWifiManager.getConnectionInfo().getBSSID();
        }
        initView();
        initgetPackageManager();
        // Starts the 3-second BLE scan, which itself starts a Wi-Fi scan when it stops; the call
        // below starts one right away as well, so on open Wi-Fi rows can arrive twice and are
        // filtered by initScanResult.
        scanLeDevice(true);
        scanWifi();



    }

    /**
     * BluetoothManager.getAdapter returns null on hardware without Bluetooth, which isSupportbt
     * and onCreate then check.
     */
    private void initBluetooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

    }

    /**
     * Shows a toast and finishes when there is no adapter; the caller must still test
     * mBluetoothAdapter itself before using it.
     */
    private void isSupportbt() {
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * Finishes with a toast when the hardware lacks the Bluetooth LE feature; onCreate goes on to
     * start the scans after this returns.
     */
    private void initgetPackageManager() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * Polls for a connection after a row tap: type 0 retries the stored Bluetooth address, type 1
     * retries the Wi-Fi network wifiItemId. Each tick first checks MainActivity.isLink, then the
     * timeout count, and otherwise retries; both outcomes go to waitHandler, which closes the
     * dialog.
     */
    public void startWaitDialog(final int type) {
        waitingDialog.show();
        // Cancels a poller left from an earlier tap, so two tasks never retry or report at once.
        if(waitConnTimer!=null){
            waitConnTask.cancel();
            waitConnTimer.cancel();
        }
        waitConnCount=0;
        waitConnTimer = new Timer();
        waitConnTask = new TimerTask() {
            @Override
            public void run() {
                // Incremented before the checks, so the first tick already counts as 1 and the
                // fifth retry happens at count 5.
                waitConnCount++;
                if (MainActivity.isLink == 1) {
                    waitConnCount = 0;
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("waitStatus","SUCCESS");
                    m.setData(b);
                    // run() executes on the Timer thread. The result goes through waitHandler, which was
                    // created on the main thread, so the dialog and button are touched on the UI
                    // thread.
                    waitHandler.sendMessage(m);
                    // Cancelling the task stops further ticks; the field then gets a fresh idle
                    // Timer, so it is non-null and the next startWaitDialog cancels it without a
                    // null check failing.
                    if (waitConnTimer != null) {
                        waitConnTask.cancel();
                        waitConnTimer = new Timer();
                    }
                    // Announces the link through the application context, so receivers outside
                    // this screen hear it.
                    Intent intent = new Intent();
                    intent.setAction(BodyWeightManager.CONNECTED);
                    MyApplication.context().sendBroadcast(intent);
                    // Opens the device through BodyWeightManager with the same type (0 Bluetooth,
                    // 1 Wi-Fi) only when MainActivity.autoOpen is set.
                    if (MainActivity.autoOpen) BodyWeightManager.openFisher(type);


                    Log.e(TAG, "Connect SUCCESS");

                } else if (waitConnCount >= 6) {
                    waitConnCount = 0;

                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("waitStatus","TIMEOUT");
                    m.setData(b);
                    waitHandler.sendMessage(m);

                    if (waitConnTimer != null) {
                        waitConnTask.cancel();

                        waitConnTimer = new Timer();
                    }
                    Log.e(TAG,"Connect TIMEOUT");
                    // Only the Wi-Fi path restarts the UDP manager after a timeout; a Bluetooth
                    // timeout just reports.
                    if (type == 1) {
                        Log.e(TAG, "Wifi connect timeout ,restart udpManager ");
                        MainActivity.udpManager.startUdp();
                    }
                } else {
                    // "linkaddress" was saved by the row click. When it is null on a Bluetooth
                    // wait, ticks try nothing and the wait ends in TIMEOUT at count 6.
                    String address = sp.getString("linkaddress", null);
                    Log.e(TAG, "Try auto Connect to " + address + "count " + waitConnCount);
                    if (address != null && type == 0) {
                        MainActivity.bodyWeightManager.connect(address);
                    } else if (type == 1) {
                        localWifiUtils.connectWifi(wifiItemId);

                    }
                }
            }
        };
        // Delay 0, so the first check and retry happen as soon as the dialog shows, then every
        // 2000 ms.
        waitConnTimer.schedule(waitConnTask, 0, 2000);
    }

    /**
     * Handles SUCCESS and TIMEOUT alike: it re-enables the back button disabled by the Bluetooth
     * row click and dismisses the waiting dialog. It is created on the main thread when the
     * activity is built.
     */
    Handler waitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btn_left.setEnabled(true );
            msg.getData().getString("waitStatus");
            waitingDialog.dismiss();
            Log.e(TAG,"get message ins handle");

            super.handleMessage(msg);
        }
    };
    /**
     * Wires up the list, the waiting dialog, the refresh timer, the header and the click handlers;
     * it must run before any scan, because scans write into mLeDeviceListAdapter.
     */
    private   void  initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mListView = (ListView) findViewById(R.id.lv_device);
        mLeDeviceListAdapter = new MyLeDeviceListAdapter();
        mListView.setAdapter(mLeDeviceListAdapter);
        /*** SearchDialog*/
        waitingDialog = new WaitingDialog(EquitmentmanagerActivity.this, R.style.callDialogTheme);
        // Refreshes the list and header once a second until onDestroy. This makes changes to
        // MainActivity.isLink made elsewhere show up without an event reaching this screen.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
        tv_connected_device = (TextView) findViewById(R.id.tv_connected_device);
        // While linked, the spinner is hidden at once; otherwise it stays until scanWifi's posted
        // Runnable hides it.
        if (MainActivity.isLink == 1) {
            progressBar.setVisibility(View.INVISIBLE);
            tv_connected_device.setText(getResources().getString(R.string.connected_Device));
        } else {
            tv_connected_device.setText(getResources().getString(R.string.not_connectedDevice));
        }

        //title
        tv_title_header = (TextView) findViewById(R.id.tv_title_header);
        tv_title_header.setText(getResources().getString(R.string.match_management));
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setText(getResources().getString(R.string.returns));
        tv_left.setVisibility(View.INVISIBLE);

        // The back arrow only finishes the activity; the Bluetooth row click disables it while a
        // wait is running.
        btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        img_chooseconnect = (ImageView) findViewById(R.id.img_chooseconnect);
        // Manual rescan: shows the spinner and hides this icon; scanWifi later swaps them back
        // once its 5-second wait ends.
        img_chooseconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                progressBar.setVisibility(View.VISIBLE);
                img_chooseconnect.setVisibility(View.GONE);
                scanLeDevice(true);

            }
        });



        // wifiItemSSID lives in this anonymous listener and keeps the last tapped Wi-Fi SSID
        // between taps.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            String wifiItemSSID = null;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Each row map holds exactly one key, "BLUETOOTHDEVICE" or "WIFIDEVICE", which
                // picks the branch below.
                HashMap< String, Object>  device_hash = mLeDeviceListAdapter.getDevice(position);
                if(device_hash.containsKey("BLUETOOTHDEVICE")){
                    final BluetoothDevice device = (BluetoothDevice) device_hash.get("BLUETOOTHDEVICE");
        
                    if (device == null) return;

                    // Publishes the tapped device's name and address to MainActivity's static
                    // fields before any connect attempt.
                    MainActivity.EXTRAS_DEVICE_NAME = device.getName();
                    MainActivity.EXTRAS_DEVICE_ADDRESS = device.getAddress();
                    sp = getSharedPreferences("device", Context.MODE_PRIVATE);
                    String linkaddress = sp.getString("linkaddress", null);     

                    // Address getView stored for this position on its last draw; it is compared
                    // with "linkaddress" in the linked branch.
                    String rowAddress = sp.getString(position + "address", null);

                    // Not linked: the address and name come from the "<position>" keys written by
                    // getView, not from the device object, and are saved as the link target before
                    // connecting.
                    if (MainActivity.isLink == 0) {
                        String address = sp.getString(position + "address", null);
                        String name = sp.getString(position + "name", null);
                        sp = getSharedPreferences("device", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("linkaddress", address);
                        ed.putString("deviceType","BLUETOOTHDEVICE");
                        ed.putString("linkname", name);
                        ed.commit();

                        // With no stored address, only a toast appears; the back button is still
                        // disabled and the wait still starts, so it ends in TIMEOUT about 10 s
                        // later.
                        if (address == null) {
                            Toast.makeText(EquitmentmanagerActivity.this,getResources().getString(R.string.not_find_device) ,Toast.LENGTH_LONG).show();

                        }else if (MainActivity.bodyWeightManager.connect(address)) {

                        }
                        // Back stays disabled until waitHandler reports success or timeout.
                        btn_left.setEnabled(false);
                        // Redraws rows so they pick up the new "linkaddress" before the wait
                        // dialog appears.
                        mLeDeviceListAdapter.notifyDataSetChanged();
                        startWaitDialog(0);


                    } else if (MainActivity.isLink == 1) {

                        // Linked: only the row whose stored address equals "linkaddress" opens
                        // EquitmentsActivity (request 121); its result codes 400 and 401 are
                        // handled in onActivityResult. Other rows show a toast.
                        if (rowAddress.equals(linkaddress)) {
                            Intent intent = new Intent(EquitmentmanagerActivity.this,EquitmentsActivity.class);
                            intent.putExtra("item",position );
                            startActivityForResult(intent,  121);
                        } else {
                            Toast.makeText(EquitmentmanagerActivity.this,getResources().getString(R.string.disconnect_connection),Toast.LENGTH_SHORT).show();

                        }
                    }
                }else if(device_hash.containsKey("WIFIDEVICE")){
                    sp = getSharedPreferences("device", Context.MODE_PRIVATE);
                    String linkaddress = sp.getString("linkaddress", null);     

                    SharedPreferences.Editor ed = sp.edit();
                    HashMap< String, Object> device = (HashMap<String, Object>) mLeDeviceListAdapter.getItem(position);
                    // The Wi-Fi row carries a WifiInfoUtils whose name is the SSID; that SSID also
                    // serves as the Wi-Fi "linkaddress", so getView and the linked check compare
                    // against it.
                    WifiInfoUtils wifiDevice = (WifiInfoUtils) device.get("WIFIDEVICE");
                    String ssid = wifiDevice.getName();
                    Log.e("BSSID", ssid);
                    if (MainActivity.isLink == 0) {
                        ed.putString("linkaddress", ssid);    
                        ed.putString("deviceType", "WIFIDEVICE");
                        ed.commit();

                        wifiItemSSID = wifiDevice.getName();                       
                        // SSIDs are passed in quotes, the way WifiManager stores configured
                        // networks; the returned id is -1 when no configuration matches.
                        wifiItemId = localWifiUtils.IsConfiguration("\"" + wifiItemSSID + "\"");
                        boolean existkey = localWifiUtils.checkExistKey("\"" + wifiItemSSID + "\"");
                        Log.e("wifiItemId", "wifiItemId" + wifiItemId);
                        // A stored configuration with a key is reused; otherwise a new one is
                        // created for this SSID with a fixed password, and its id replaces
                        // wifiItemId.
                        if (wifiItemId != -1 && existkey) {
                            localWifiUtils.connectWifi(wifiItemId);

                        } else {
                            String psw = "12345678";
                            wifiItemId = localWifiUtils.setWifiConfiguration(ssid, psw);

                        }
                        // Only a valid id continues: configurations are reloaded, the connect is
                        // issued and the type-1 wait starts retrying the same id.
                        if (wifiItemId != -1) {
                            /*** get configuration */
                            localWifiUtils.getConfiguration();
                            localWifiUtils.connectWifi(wifiItemId);
                            startWaitDialog(1);

                        }

                    } else if (MainActivity.isLink == 1) {
                        // Linked: only the row whose SSID equals the stored "linkaddress" opens
                        // EquitmentsActivity; any other Wi-Fi row shows the disconnect-first
                        // toast.
                        if (ssid.equals(linkaddress)) {
                            Intent intent = new Intent(EquitmentmanagerActivity.this, EquitmentsActivity.class);
                            intent.putExtra("item", position);
                            startActivityForResult(intent,  121);
                        } else {
                            Toast.makeText(EquitmentmanagerActivity.this,getResources().getString(R.string.disconnect_connection),Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.equitmentmanager, menu);
        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Asks the system to switch Bluetooth on whenever the screen resumes with it off; the
        // user's answer is not acted on here.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

            }
        }
        // Reports the resume to the analytics agent; onPause reports the matching pause.
        MobclickAgent.onResume(this);
    }

    /**
     * Result codes from EquitmentsActivity drive this: 400 disconnects the stored link and 401
     * opens a rename dialog. Other codes only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (400 == resultCode) {

            sp = getSharedPreferences("device", Context.MODE_PRIVATE);
            // "deviceType" decides how to disconnect: a Bluetooth link is closed and its stored
            // address blanked, while a Wi-Fi link is dropped using wifiItemId.
            String deviceType = sp.getString("deviceType", null);
            Log.e("deviceType", "deviceType "+deviceType);
            if("BLUETOOTHDEVICE".equals(deviceType)){
                BodyWeightManager.bluetoothLeManager.disconnect();
                BodyWeightManager.bluetoothLeManager.mBluetoothDeviceAddress = "";
            }else if("WIFIDEVICE".equals(deviceType)){
                    boolean disconnect = localWifiUtils.DisConnectWifi(wifiItemId);
                    Log.e("disconnect","disconnect"+disconnect);
            }
            // SharedPreferences treats putString with null like remove, so both keys are gone
            // after commit and later reads return the default null.
            ed = sp.edit();
            ed.putString("linkaddress", null);
            ed.putString("deviceType",null);
            ed.commit();
            mLeDeviceListAdapter.notifyDataSetChanged();
            tv_connected_device.setText(getResources().getString(R.string.not_connectedDevice));

        } else if (401 == resultCode) {
            // 401 results must carry the row position as extra "item"; without data this line
            // throws.
            final int position = data.getExtras().getInt("item");

            View view = mListView.getChildAt(position);
            // Calling getView rewrites that row's "<position>" keys, so the dialog reads the
            // address of the device now at this position.
            mListView.getAdapter().getView(position, view, mListView);
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.dialog_alert, null);
            final EditText et_fishername = (EditText) textEntryView.findViewById(R.id.et_fishername);
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.rename_device))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setView(textEntryView)
                    .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface arg0, int arg1) {

                            // Trimmed, and may be empty; it is saved as given.
                            final String fishername = et_fishername.getText().toString().trim();
                            sp = getSharedPreferences("device", Context.MODE_PRIVATE);

                            SharedPreferences.Editor ed = sp.edit();

                            // The custom name goes under "<address>name" of the device at this
                            // position. getView reads that key first (customName) and falls back to
                            // "<pos>name" (rowName), which getView itself overwrites with the raw
                            // device name on every draw. So only this key keeps the rename.
                            ed.putString(sp.getString(position + "address", null) + "name", fishername);
                            // "linkname" is what getView shows for a linked Bluetooth device that
                            // reports no name, so the rename shows there too.
                            ed.putString( "linkname", fishername);

                            ed.commit();

                            // Hands the new name to BodyWeightManager as well as storing it
                            // locally.
                            BodyWeightManager.reName(fishername);

                            mLeDeviceListAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancels), new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog; no preference is touched.
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            }
                    )
                    .show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /***bluetooth */
        scanLeDevice(false);

        MobclickAgent.onPause(this);
    }

    /**
     * Turns Wi-Fi on, starts a scan on a worker thread, waits 5 seconds, then reads the results
     * and adds rows for unseen SSIDs containing "IFISHING_" on the UI thread.
     */
    public void scanWifi() {
        new Thread() {
            public void run() {
                wifiListString.clear();
                localWifiUtils.WifiOpen();
                localWifiUtils.WifiStartScan();
                try {
                    // No scan-finished broadcast is used; the fixed 5-second sleep is the only
                    // wait before the results are read.
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Spinner and rescan icon are views, so they change on the UI thread through post.
                progressBar.post(new Runnable(){

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        img_chooseconnect.setVisibility(View.VISIBLE);


                    }

                });
                // Reads whatever scan results WifiManager holds after the wait, which may be the
                // results of an earlier scan.
                wifiResultList = localWifiUtils.getScanResults();
                Log.e("wifiResultList_size", " wifiResultList_size"+wifiResultList.size()  );

                // Reloads saved network configurations so a later IsConfiguration lookup sees
                // current ones.
                localWifiUtils.getConfiguration();
                // The list and its dedupe list are changed on the UI thread only, like a BLE result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < wifiResultList.size(); i++) {
                            // Two conditions: the SSID contains "IFISHING_" and is not yet in
                            // initScanResult. Two access points sharing one SSID therefore give
                            // one row, carrying the first one's BSSID.
                            if((wifiResultList.get(i)).SSID.contains("IFISHING_")&&!initScanResult.contains((wifiResultList.get(i)).SSID)){
                                WifiInfoUtils mWifiInfoUtils = new WifiInfoUtils();
                                mWifiInfoUtils.setName((wifiResultList.get(i)).SSID);
                                mWifiInfoUtils.setAdress((wifiResultList.get(i)).BSSID);
                                initScanResult.add(wifiResultList.get(i).SSID);
                                HashMap< String, Object> mWifiDevices = new  HashMap< String, Object>();
                                mWifiDevices.put("WIFIDEVICE", mWifiInfoUtils);
                                mLeDeviceListAdapter.addDevice(mWifiDevices);
                                mLeDeviceListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

        }.start();

    }

    /**
     * true clears the list and both dedupe lists, re-adds the currently linked device first (so it
     * is row 0), starts the LE scan and schedules its stop plus a Wi-Fi scan SCAN_PERIOD later;
     * false only stops the scan.
     */
    private void scanLeDevice(final boolean enable) {

        if (enable) {
            initBluetoothDevice.clear();
            mLeDeviceListAdapter.clear();
            initScanResult.clear();
            sp = getSharedPreferences("device", Context.MODE_PRIVATE);
    
            String linkress = sp.getString("linkaddress", null);
            String deviceType = sp.getString("deviceType", null);
            // Only a live link with a stored address is re-added; "deviceType" says which kind of
            // row to build.
            if (MainActivity.isLink == 1 && linkress != null) {
                if("BLUETOOTHDEVICE".equals(deviceType)){
                    // Built from the stored MAC, so getName may be null for a device not seen this
                    // session; getView then falls back to "linkname".
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(linkress);
                    String name = device.getName();
                    String Adress = device.getAddress();
                    if (!initBluetoothDevice.contains(device)) {
                        HashMap< String, Object> mDevices = new  HashMap< String, Object>();
                        mDevices.put("BLUETOOTHDEVICE", device);
                        Log.e("获取设备名字", " " +name+" Adress "+Adress);
                        initBluetoothDevice.add(device);
                        mLeDeviceListAdapter.addDevice(mDevices);
                        mLeDeviceListAdapter.notifyDataSetChanged();
                    }
                }else if("WIFIDEVICE".equals(deviceType)){

                    // Uses the SSID captured in onCreate, and records the current network id so a
                    // disconnect result can drop that network.
                    if(linkSSID.contains("IFISHING_")){
                        wifiItemId = localWifiUtils.localWifiManager.getConnectionInfo().getNetworkId();
                        WifiInfoUtils infoUtils = new WifiInfoUtils();
                        // Strips the surrounding quotes, e.g. a stored value of "ABC" in quotes
                        // becomes ABC, to match the unquoted SSIDs that scan results carry.
                        String realname = linkSSID.substring(1, linkSSID.length()-1);
                        // Recording the SSID here stops the next Wi-Fi scan from adding the same
                        // network as a second row.
                        initScanResult.add(realname);
                        Log.e("linkssid",realname);
                        infoUtils.setName(realname);
                        infoUtils.setAdress(linkMacadress);
                        HashMap< String, Object>  mDevices = new  HashMap< String, Object>();
                        mDevices.put("WIFIDEVICE",infoUtils);
                        mLeDeviceListAdapter.addDevice(mDevices);
                        mLeDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            }
            // After 3000 ms the main-thread handler stops the LE scan with the same callback and
            // starts the Wi-Fi scan.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                /***  WIFI*/
                    scanWifi();
                }
            }, SCAN_PERIOD);

            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Holds one single-key map per row in display order; the row index doubles as the key prefix
     * getView writes into the "device" preferences, which the click and rename code read back by
     * position.
     */
    private class MyLeDeviceListAdapter extends BaseAdapter {
        private ArrayList<HashMap< String, Object> > mLeDevices;
        private LayoutInflater mInflator;

        public MyLeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<HashMap< String, Object>>();
            mInflator = EquitmentmanagerActivity.this.getLayoutInflater();
        }

        /**
         * Appends without checking for duplicates; every caller checks initBluetoothDevice or
         * initScanResult first.
         */
        public void addDevice(HashMap< String, Object>  device) {
            mLeDevices.add(device);
        }

        public HashMap< String, Object>  getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row id is the position itself, matching the "<position>" preference keys.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = mInflator.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
                viewHolder.rl_connect = (RelativeLayout) view.findViewById(R.id.rl_connect);
                viewHolder.rl_connect.setBackgroundResource(R.drawable.backcenter);
                viewHolder.tv_link = (TextView) view.findViewById(R.id.tv_link);
                viewHolder.img_info_farm = (RelativeLayout) view.findViewById(R.id.img_info_farm);
                viewHolder.device_img = (ImageView) view.findViewById(R.id.device_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            HashMap< String, Object>  hashMap = mLeDevices.get(i);
            if( hashMap.containsKey("BLUETOOTHDEVICE")){
                BluetoothDevice device = (BluetoothDevice) hashMap.get("BLUETOOTHDEVICE");
                // A name containing "MF" is shown minus its first two characters, e.g. "MF1234"
                // shows as "1234"; a named device without "MF" has its row hidden.
                if (device.getName() != null && device.getName().length() > 0) {
                    if(device.getName().indexOf("MF")!=-1){
                        String name = device.getName().substring(2);
                        viewHolder.deviceName.setText(name);
                    }else{
                       view.setVisibility(View.GONE);
                    }
                    //  get Name & address from sp
                    sp = getSharedPreferences("device", Context.MODE_PRIVATE);
                    // These values come from before this draw's own writes below: rowAddress and
                    // rowName are what the last draw of this position stored, and customName is
                    // the rename saved under "<address>name".
                    String rowAddress = sp.getString(i + "address", null);
                    String customName = sp.getString(device.getAddress() + "name", null);
                    String rowName = sp.getString(i + "name", null);
                    String linkAddress = sp.getString("linkaddress", null);
                    sp.getString("linkname", null);
                    // When linked, a row whose address matches its stored row address takes
                    // customName or else rowName, stripped of a leading two characters when it
                    // contains "MF". It is highlighted only when its address also equals
                    // "linkaddress".
                    if (MainActivity.isLink == 1) {
                        if (device.getAddress().equals(rowAddress)) {
                            if (customName != null) {
                                if (customName.indexOf("MF")!=-1) {
                                    String name = customName.substring(2);
                                    viewHolder.deviceName.setText(name);
                                } else {
                                    viewHolder.deviceName.setText(customName);
                                }

                            } else {
                                if (rowName.indexOf("MF")!=-1) {
                                    String name = rowName.substring(2);
                                    viewHolder.deviceName.setText(name);
                                } else {
                                    viewHolder.deviceName.setText(rowName);
                                }

                            }

                            if (device.getAddress().equals(linkAddress)) {
                                viewHolder.device_img.setBackgroundResource(R.drawable.top_blue_bg_on_2);
                                // Blue text and the "on" image mark the linked row; white text and
                                // the plain image mark every other row.
                                viewHolder.deviceName.setTextColor(Color.rgb(6, 195, 250));
                                viewHolder.tv_link.setTextColor(Color.rgb(6, 195, 250));
                                viewHolder.tv_link.setText(getResources().getString(R.string.islink));
                            } else {
                                viewHolder.device_img.setBackgroundResource(R.drawable.top_blue_bg);
                                viewHolder.deviceName.setTextColor(Color.rgb(255, 255, 255));
                                viewHolder.tv_link.setTextColor(Color.rgb(255, 255, 255));
                                viewHolder.tv_link.setText(getResources().getString(R.string.notlink));
                            }

                        } else {

                            viewHolder.device_img.setBackgroundResource(R.drawable.top_blue_bg);
                            viewHolder.tv_link.setText(getResources().getString(R.string.notlink));
                            viewHolder.deviceName.setTextColor(Color.rgb(255, 255, 255));
                            viewHolder.tv_link.setTextColor(Color.rgb(255, 255, 255));
                        }

                    } else if (MainActivity.isLink == 0) {
                        if (device.getAddress().equals(rowAddress)) {
                            if (customName != null) {
                                if (customName.indexOf("MF")!=-1) {
                                    String name = customName.substring(2);
                                    viewHolder.deviceName.setText(name);
                                } else {
                                    viewHolder.deviceName.setText(customName);
                                }
                            } else {
                                if (rowName.indexOf("MF")!=-1) {
                                    String name = rowName.substring(2);
                                    viewHolder.deviceName.setText(name);
                                } else {
                                    viewHolder.deviceName.setText(rowName);
                                }

                            }
                        }
                        viewHolder.device_img.setBackgroundResource(R.drawable.top_blue_bg);
                        viewHolder.tv_link.setText(getResources().getString(R.string.notlink));
                        viewHolder.deviceName.setTextColor(Color.rgb(255, 255, 255));
                        viewHolder.tv_link.setTextColor(Color.rgb(255, 255, 255));
                    }

                    //  set  and  commit Name & address  to   sp
                    sp = getSharedPreferences("device", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString(i + "address", device.getAddress());
                    System.out.println("address:" + device.getAddress() + "----name:" + device.getName());
                    ed.putString(i + "name", device.getName());
                    ed.putString(i + "type", "BLUETOOTHDEVICE");
                    ed.putInt(i + "item", i);
                    ed.commit();




                } else {
                    if (MainActivity.isLink == 1) {
                        sp = MainActivity.MAINACTIVITY.getSharedPreferences("device", Context.MODE_PRIVATE);
                        String name = sp.getString("linkname", null);
                        sp.getString("linkaddress", null);
                        if(name.indexOf("MF")!=-1){
                             name= name.substring(2);
                            viewHolder.deviceName.setText(name);
                        }else{
                            viewHolder.deviceName.setText(R.string.unknown_device);
                        }
                        viewHolder.device_img.setBackgroundResource(R.drawable.top_blue_bg_on_2);
                        viewHolder.deviceName.setTextColor(Color.rgb(6, 195, 250));
                        viewHolder.tv_link.setTextColor(Color.rgb(6, 195, 250));
                        viewHolder.tv_link.setText(getResources().getString(R.string.islink));
                    } else {
                        viewHolder.device_img.setBackgroundResource(R.drawable.top_blue_bg);
                        viewHolder.tv_link.setText(getResources().getString(R.string.notlink));
                        viewHolder.deviceName.setTextColor(Color.rgb(255, 255, 255));
                        viewHolder.tv_link.setTextColor(Color.rgb(255, 255, 255));
                    }

                }

            }else if( hashMap.containsKey("WIFIDEVICE")){
                WifiInfoUtils device = (WifiInfoUtils) hashMap.get("WIFIDEVICE");
                // Concatenating with "" turns a null name into the text "null" instead of
                // throwing.
                String deviceName= ""+device.getName();
                viewHolder.deviceName.setText(deviceName);
                String macAdress = device.getAdress();
                sp = getSharedPreferences("device", Context.MODE_PRIVATE);
                sp.getString("linkname",null);
                String addr = sp.getString("linkaddress",null);
                SharedPreferences.Editor ed = sp.edit();
                // For Wi-Fi rows the SSID is stored as both address and name, plus the BSSID under
                // "<i>macadress", so position-based lookups work for both row kinds.
                ed.putString(i + "address", deviceName);
                ed.putString(i + "type", "WIFIDEVICE");
                ed.putString(i + "name", deviceName);
                ed.putString(i + "macadress",macAdress);
                ed.commit();

                // A Wi-Fi row is highlighted only when its SSID equals the stored "linkaddress"
                // while linked.
                if(MainActivity.isLink == 1){
                     if(deviceName.equals(addr)){
                         viewHolder.device_img.setBackgroundResource(R.drawable.ablewifi_bg);
                         viewHolder.deviceName.setTextColor(Color.rgb(6, 195, 250));
                         viewHolder.tv_link.setTextColor(Color.rgb(6, 195, 250));
                         viewHolder.tv_link.setText(getResources().getString(R.string.islink));

                     }else{
                         viewHolder.device_img.setBackgroundResource(R.drawable.disablewifi_bg);
                         viewHolder.tv_link.setText(getResources().getString(R.string.notlink));
                         viewHolder.deviceName.setTextColor(Color.rgb(255, 255, 255));
                         viewHolder.tv_link.setTextColor(Color.rgb(255, 255, 255));
                     }
                }else if(MainActivity.isLink == 0){
                    viewHolder.device_img.setBackgroundResource(R.drawable.disablewifi_bg);
                    viewHolder.tv_link.setText(getResources().getString(R.string.notlink));
                    viewHolder.deviceName.setTextColor(Color.rgb(255, 255, 255));
                    viewHolder.tv_link.setTextColor(Color.rgb(255, 255, 255));
                }
            }

            // Replaced on every draw, so a recycled view opens FirmUpdateActivity with its current
            // position and not a stale one.
            viewHolder.img_info_farm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_1 = new Intent(EquitmentmanagerActivity.this, FirmUpdateActivity.class);
                    intent_1.putExtra("item", i);
                    startActivity(intent_1);
                }
            });
            return view;
        }
    }

    /**
     * Runs on the main thread each second from the initView timer: it redraws the rows and updates
     * the header for isLink 0 or 1, while 2 and 3 leave the header unchanged.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                mLeDeviceListAdapter.notifyDataSetChanged();
                if (MainActivity.isLink == 1) {
                    tv_connected_device.setText(getResources().getString(R.string.connected_Device));

                } else if (MainActivity.isLink == 0) {
                    tv_connected_device.setText(getResources().getString(R.string.not_connectedDevice));

                } else if (MainActivity.isLink == 2) {
                } else if (MainActivity.isLink == 3) {

                }
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Caches the row's child views in the view tag so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView tv_link;
        RelativeLayout img_info_farm, rl_connect;
        ImageView device_img;
    }

    /**
     * LE results may arrive off the main thread, so each is moved to the UI thread. There only
     * devices with a non-null name containing "MF" and not already in initBluetoothDevice become
     * rows.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device.getName() != null) {
                        if (device.getName().contains("MF")) {
                            if (!initBluetoothDevice.contains(device)) {
                                initBluetoothDevice.add(device);
                                HashMap< String, Object>  mDevices = new  HashMap< String, Object>();
                                mDevices.put("BLUETOOTHDEVICE", device);
                                mLeDeviceListAdapter.addDevice(mDevices);
                                mLeDeviceListAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second refresh so refreshHandler gets no more messages after the activity
        // is gone.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the orientation-specific background chosen in onCreate when the configuration
        // changes.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            equitmentmanager_main.setBackgroundResource(R.drawable.bg1);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            equitmentmanager_main.setBackgroundResource(R.drawable.bg);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


}
