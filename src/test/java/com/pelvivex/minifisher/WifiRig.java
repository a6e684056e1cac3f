package com.pelvivex.minifisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.manager.UdpManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sonar.SonarDevice;

/**
 * The app started from its launcher with the WiFi sonar stand-in linked:
 * <pre>
 *   SonarDevice dev = WifiRig.device("--depth", "6");   // stand-in on 127.0.0.1:8990
 *   MainActivity main = WifiRig.launchLinked();          // WiFi saved, SSID IFISHING_SIM, launched, linked
 *   WifiRig.runUntil(5000, () -> ...);                   // looper + real threads until it holds
 *   WifiRig.stop(dev);                                   // in @After: stand-in and the app's UDP thread
 * </pre>
 * With {@code @Config(shadows = WifiRig.BitmapSurface.class)}, {@link #surface} gives a SurfaceView the
 * surface the window system would (a bitmap) and returns it, so the app's drawing threads draw there.
 */
final class WifiRig {
    private WifiRig() {
    }

    /** Saves the device type as WiFi, makes the phone's WiFi connected to IFISHING_SIM, and resets
     *  what a previous test in this JVM left: its UDP thread on 8989 and the device statics (a fresh
     *  process starts with these). */
    static void wifiLinked() throws Exception {
        stopApp();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putString("deviceType", MainActivity.WIFIDEVICE).putString("linkaddress", "IFISHING_SIM").commit();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("IFISHING_SIM");
        shadowOf(wm).setConnectionInfo(info);
        MainActivity.isLink = 0;
        MainActivity.isOpen = false;
        MainActivity.autoOpen = true;
        MainActivity.autoclose = false;
        MainActivity.isRepaly = false;
        MainActivity.ischarge = false;
        MainActivity.viewpagerNum = 0;
        MainActivity.scaleNum = 0;
        MainActivity.autoChangelevel = true;
        Field f = ValueAnalyse.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ValueAnalyse.fishGroup.clear();
        ValueAnalyse.depthPointArray.clear();
    }

    /** Starts the stand-in on 127.0.0.1:8990 with these options, retrying while the port is busy. */
    static SonarDevice device(String... args) throws Exception {
        stopApp();
        SonarDevice d = new SonarDevice(args);
        for (int i = 0; ; i++) {
            try {
                d.start();
                return d;
            } catch (BindException e) {
                if (i > 100) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** wifiLinked(), then launches the app from its start and runs until the info frame has linked it. */
    static MainActivity launchLinked() throws Exception {
        wifiLinked();
        Activity a = AppStartTest.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        if (!runUntil(10000, () -> MainActivity.isLink == 1)) throw new AssertionError("no WiFi link");
        return (MainActivity) a;
    }

    /** Runs the main looper (and lets the real threads run) until cond holds or ms pass. */
    static boolean runUntil(long ms, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return true;
    }

    /** Stops the stand-in and what of the app outlives a test (its UDP receive thread on 8989 and
     *  its 2 s auto-connect timer, which would send to the next test's stand-in). */
    static void stop(SonarDevice d) throws Exception {
        if (d != null) d.stop();
        stopApp();
    }

    /** Also ends UDP receive threads another test's sandbox left, and waits until 8989 is free. */
    private static void stopApp() throws Exception {
        Field f = MainActivity.class.getDeclaredField("autoConnect");
        f.setAccessible(true);
        if (f.get(null) != null) ((AutoConnect) f.get(null)).stopAutoConnect();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals(UdpManager.StartThread.class.getName())) {
                t.getClass().getField("exit").setBoolean(t, true);
                t.interrupt();
                t.join(2000);
            }
        }
        waitFree(8989);
    }

    private static void waitFree(int port) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(port))) {
                return;
            } catch (java.net.SocketException e) {
                Thread.sleep(200);
            }
        }
    }

    /** Gives the view a surface of its laid-out size, as the window system does, and returns its bitmap. */
    static Bitmap surface(SurfaceView v) {
        BitmapSurface s = Shadow.extract(v);
        s.holder.bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        s.holder.emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
        return s.holder.bitmap;
    }

    /** A SurfaceView whose surface is a bitmap (Robolectric's own holder has no canvas). */
    @Implements(SurfaceView.class)
    public static class BitmapSurface extends ShadowSurfaceView {
        final BitmapHolder holder = new BitmapHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        volatile Bitmap bitmap;
        volatile int locks; // each draw locks once

        @Override
        public Canvas lockCanvas() {
            locks++;
            return bitmap == null ? null : new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }
    }
}
