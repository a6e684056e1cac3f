package com.pelvivex.minifisher;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.manager.DeviceManager;
import com.pelvivex.minifisher.manager.UdpManager;
import com.pelvivex.minifisher.manager.UpdateManager;
import com.pelvivex.minifisher.view.Myviewpager_1;
import com.pelvivex.minifisher.view.Myviewpager_2;
import com.pelvivex.minifisher.view.Myviewpager_3;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity implements
        GestureDetector.OnGestureListener {
    private String TAG = "MainActivity";


    private RadioButton double_frequency, frequency_auto, low_frequency,
            check_simple_view, check_pro_view, check_ice_view;
    private RadioButton double_frequency_left, frequency_auto_left,
            low_frequency_left, check_simple_view_left, check_pro_view_left,
            check_ice_view_left;

    private ImageView img_bluetooth, img_bluetooth_left;
    private ImageView iv_on, iv_on_left;
    public static BodyWeightManager bodyWeightManager;

    private MyReceiver myReceiver;
    ConnectReceive mConnectReceive;
    MyBroadcastReceive myBroadcastReceive;
    private IntentFilter intentFilter;
    private IntentFilter mConnectIntentFilter;
    private boolean isSwitchView = false;


    private GestureDetector detector;
    private FragmentManager fragmentManager;
    private Myviewpager_1 fragment_normal;
    private Myviewpager_2 fragment_curve;
    private Myviewpager_3 fragment_pro;
    /**
     * Page index shared across instances: 0 = Myviewpager_1, 1 = Myviewpager_2 (ice button), 2 =
     * Myviewpager_3 (pro button).
     */
    public static int viewpagerNum = 0;
    public static boolean isOpen = false;
    public static boolean autoOpen = true;
    public static UpdateManager mUpdateManager;
    // 是否为横屏
    public static Boolean isLand = false;
    public static DeviceManager deviceManager;
    private Boolean isVoice = true;
    /**
     * 0 while searching, 1 once a device is linked; the lifecycle methods open or close the fisher
     * only when this is 1.
     */
    public static int isLink = 0;

    /**
     * Either "BLUETOOTHDEVICE" or "WIFIDEVICE"; any other value makes the device-specific branches
     * below do nothing.
     */
    public static String DEVICETYPE = "BLUETOOTHDEVICE";
    public static boolean isRepaly = false;
    public static boolean ischarge = false;

    private Handler handler;
    private static AutoConnect autoConnect = null;

    private boolean brightControl = false;
    private int[] mColors = new int[]{0xFFFFFFFF, 0xFFFF0000};

    /**
     * Sets isSwitchView for 250 ms after every call, including an unmatched id, so other handlers
     * can tell a tab switch is under way. Left and right radio buttons share a case, so either
     * orientation picks the same page.
     */
    private void doFragmentSwitch(int ids) {
        isSwitchView = true;
        switch (ids) {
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSwitchView = false;
            }
        }, 250);
    }

    /**
     * Always builds a fresh page for viewpagerNum (0 normal, 1 curve, 2 pro) in the container for
     * the current orientation. Any other value commits nothing.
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
     * Hides only the pages that have been created; null ones are skipped.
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
     * Adds the target only once, hides all three pages, then shows the target. The show comes
     * after the hide, so the target ends up visible. Plain commit() throws if it runs after the
     * activity state is saved.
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

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in,
                R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out);
        // Already-added fragments are not re-replaced. A new one is committed with
        // commitAllowingStateLoss, so a switch that arrives after the state is saved does not
        // throw.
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
     * The _left buttons are touched only when land is true. The frequency buttons are disabled for
     * Bluetooth and enabled for Wi-Fi; any other type leaves them as they are.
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
     * Blocks the calling thread; an interrupt is swallowed and ends the wait early.
     */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    /**
     * Stops auto-connect before the device manager is destroyed and the receivers are
     * unregistered. myBroadcastReceive is released in onStop instead. System.exit ends the
     * process, so the static fields start over on the next launch.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isLand is set before the views are rebuilt, so later fragment calls pick the matching
        // container (mainviewpager_land or mainviewpager_port). An orientation that is neither
        // landscape nor portrait leaves the current layout in place.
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


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector; its result decides whether the event is
        // consumed.
        return detector.onTouchEvent(event);
    }

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getResources().getString(R.string.sure_quit));
        builder.setTitle(getResources().getString(R.string.prompt));
        // Puts the system back on automatic brightness before exiting, but only when brightControl
        // is set.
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
        // Only Wi-Fi devices are checked for a firmware update. Bluetooth always falls through to
        // the log line.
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
     * Receivers are registered before the fisher is opened, so the first broadcasts it sends are
     * caught. Opening is skipped while charging or replaying. Code 0 means Bluetooth and 1 means
     * Wi-Fi.
     */
    @Override
    protected void onStart() {
        if (isLink == 1)
            checkUpdataFireware();
        // Paired with the unregister in onStop.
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
            // autoOpen is set even when DEVICETYPE matches neither type.
            autoOpen = true;
        }
        super.onStart();
    }

    /**
     * Closes with the same 0/1 codes as onStart and clears isOpen. onPause has already done the
     * same, so a second close here must be harmless.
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
     * Only the first back press shows the quit dialog; held-key repeats are ignored so dialogs do
     * not stack. Both branches return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialog();
            return false;
        } else {
            return false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes null because the handler reads the orientation from getResources() rather than
        // its argument; this rebuilds the layout on every resume.
        onConfigurationChanged(null);
        MobclickAgent.onResume(this);
        // A new AutoConnect on every resume; onPause stops it, so at most one runs while in the
        // foreground.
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

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        autoConnect.stopAutoConnect();

        /**
         *注销
         */
        PgyFeedbackShakeManager.unregister();
        // The fisher is closed whenever the activity leaves the foreground, not only on stop.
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
     * Forces the ringer to normal mode before playing.
     */
    private void playSound(int warnType) {
        final AudioManager mAudioManager;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (isVoice) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            final int sourceid = soundPool.load(this, R.raw.song, 0);
            // This play can run before the sample has loaded; the load-complete listener plays it
            // again at half rate.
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
     * "start" shows the playback label. "stop" picks the status text from isLink and autoOpen and
     * resets the power button. Other strings are ignored, and a null state throws.
     */
    private void changeReplayBackground(String state) {
        if (state.equals("start")) {
            setTv_text(R.string.history_file_playback, mColors[0]);
        } else if (state.equals("stop")) {
            // An isLink value other than 0 or 1 leaves the text unchanged.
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
        // Bluetooth RSSI bands: above -70 gives on_3, -80 < level <= -70 gives on_2, -90 < level
        // <= -80 gives on_1, and -90 or below gives on_0. For example, -75 gives on_2 and -90
        // gives on_0.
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
            // Wi-Fi ignores level and shows only connected or disconnected.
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
}
