package com.pelvivex.minifisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.manager.UdpManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sonar.BleSonarDevice;

/**
 * The phone's radio for BLE stand-ins (Robolectric's Bluetooth shadows) and the app driven from its start.
 * device() puts a stand-in on the air: its advertisements reach the adapter's LE scan callbacks on the main
 * looper, and each GATT the app opens to its address gets its services, notify allowed on FFF4 and, between
 * the shadow and the app's callback, the stand-in's link (the shadow GATT has no device side: it answers every
 * connect and carries neither writes nor notifications to or from a peer).
 */
final class BleRig {
    static final String A = "00:11:22:33:44:01", B = "00:11:22:33:44:02";
    private static final List<BleSonarDevice> on = new ArrayList<>();
    private static Activity main;
    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    private static final Map<Field, Object> analysisBefore = new HashMap<>();
    /** The WiFi networks the phone's WiFi scan finds. */
    static final List<ScanResult> wifiNetworks = new ArrayList<>();

    private BleRig() {
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    static BleSonarDevice device(String address, String name) {
        BleSonarDevice d = new BleSonarDevice(address, name);
        BluetoothDevice bd = adapter().getRemoteDevice(address);
        shadowOf(bd).setName(name);
        shadowOf(bd).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt s = shadowOf(gatt);
            for (BluetoothGattService sv : d.services()) s.addDiscoverableService(sv);
            s.allowCharacteristicNotification(d.dataCharacteristic());
            s.setGattCallback(d.link(gatt, s.getGattCallback()));
        });
        Handler mainHandler = new Handler(Looper.getMainLooper());
        d.start((dev, advertised, rssi) -> mainHandler.post(() -> {
            shadowOf(bd).setName(advertised);
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
                cb.onLeScan(bd, rssi, new byte[0]);
            }
        }));
        on.add(d);
        return d;
    }

    /** Resets what a fresh process starts with (statics an earlier test in this JVM left), launches the app. */
    static MainActivity launch() throws Exception {
        MainActivity.isLink = 0;
        MainActivity.isOpen = false;
        MainActivity.autoOpen = true;
        MainActivity.isRepaly = false;
        MainActivity.ischarge = false;
        MainActivity.viewpagerNum = 0;
        MainActivity.dataTime = 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>(wifiNetworks));
        if (analysisBefore.isEmpty()) { // the BLE analysis leaves its thresholds in ValueAnalyse's statics
            for (Field s : ValueAnalyse.class.getDeclaredFields()) {
                if (Modifier.isStatic(s.getModifiers()) && !Modifier.isFinal(s.getModifiers()) && s.getType().isPrimitive()) {
                    s.setAccessible(true);
                    analysisBefore.put(s, s.get(null));
                }
            }
        }
        Field f = ValueAnalyse.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = MainActivity.class.getDeclaredField("autoConnect"); // a main screen an earlier test left resumed
        f.setAccessible(true);
        if (f.get(null) != null) ((AutoConnect) f.get(null)).stopAutoConnect();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> ad = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        runUntil(10000, () -> shadowOf(ad.get()).peekNextStartedActivity() != null);
        main = open(ad.get(), MainActivity.class).get();
        return (MainActivity) main;
    }

    /** Starts the activity `from` asked for, as Android would: from pauses, the new one shows, from stops. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent);
        }
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(from);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        in.callActivityOnStop(from);
        if (type != MainActivity.class) shown.add(c);
        return c;
    }

    /** The finished child gives way to its parent, which gets the child's result if it asked for one. */
    static void back(ActivityController<? extends Activity> child, Activity parent) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        child.pause();
        in.callActivityOnRestart(parent);
        in.callActivityOnStart(parent);
        try {
            shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without a request code: no result to hand back
        }
        in.callActivityOnResume(parent);
        child.stop();
        child.destroy();
    }

    /** The main screen's blue_top opens the device manager; runs until its list holds `rows` rows. */
    static ActivityController<EquitmentmanagerActivity> manager(MainActivity main, int rows) throws Exception {
        main.findViewById(R.id.blue_top).performClick();
        ActivityController<EquitmentmanagerActivity> mgr = open(main, EquitmentmanagerActivity.class);
        ListView lv = mgr.get().findViewById(R.id.lv_device);
        runUntil(5000, () -> lv.getChildCount() >= rows);
        return mgr;
    }

    /** Position of the list row showing this name, or -1. */
    static int row(ListView lv, String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (((TextView) lv.getChildAt(i).findViewById(R.id.device_name)).getText().toString().equals(name)) return i;
        }
        return -1;
    }

    static void tap(ListView lv, int position) {
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    /** From the main screen: device manager, tap the row showing `name`, wait for the link and 2 s, back to the main screen. */
    static void link(MainActivity main, String name) throws Exception {
        ActivityController<EquitmentmanagerActivity> mgr = manager(main, 1);
        ListView lv = mgr.get().findViewById(R.id.lv_device);
        tap(lv, row(lv, name));
        Dialog wait = ShadowDialog.getLatestDialog();
        if (wait == null) throw new AssertionError("no wait dialog: linked to " + MainActivity.DEVICETYPE + " before the tap");
        if (!runUntil(8000, () -> MainActivity.isLink == 1 && !wait.isShowing())) throw new AssertionError("no link");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the device info reads after connect
        mgr.get().findViewById(R.id.btn_left).performClick();
        back(mgr, main);
    }

    static ListView list(ActivityController<EquitmentmanagerActivity> mgr) {
        return mgr.get().findViewById(R.id.lv_device);
    }

    /** In the device manager: the linked row (first) -> its menu -> tap `item`; the menu's result comes back. */
    static void menu(ActivityController<EquitmentmanagerActivity> mgr, int item) {
        tap(list(mgr), 0);
        ActivityController<EquitmentsActivity> menu = open(mgr.get(), EquitmentsActivity.class);
        menu.get().findViewById(item).performClick();
        back(menu, mgr.get());
    }

    /** menu(rename), then the name typed into the rename dialog and confirmed. */
    static void rename(ActivityController<EquitmentmanagerActivity> mgr, String name) {
        menu(mgr, R.id.tv_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_fishername)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static boolean runUntil(long ms, BooleanSupplier cond) throws InterruptedException {
        return WifiRig.runUntil(ms, cond);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Stand-ins off the air, shown screens closed, the main screen paused (its auto-connect timer ends), the
     *  analysis statics as before the first launch here, the app's UDP thread ended. */
    static void stop() throws Exception {
        for (BleSonarDevice d : on) d.stop();
        on.clear();
        wifiNetworks.clear();
        for (ActivityController<? extends Activity> c : shown) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        shown.clear();
        if (main != null) InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        main = null;
        for (Map.Entry<Field, Object> e : analysisBefore.entrySet()) e.getKey().set(null, e.getValue());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UdpManager.StartThread) {
                ((UdpManager.StartThread) t).exit = true;
                t.interrupt();
                t.join(2000);
            }
        }
    }
}
