/*
 * Robolectric tests of the main screen's own controls under portrait and landscape qualifiers and
 * with the right- or left-hand layout. start ends any screen still open, sets the qualifiers and
 * the saved handID and resets MainActivity's statics. It then opens the app from the launcher,
 * skips the splash and keeps the MainActivity controller in last. end tears that controller down
 * inside withoutExit, which records System.exit instead of letting the JVM stop. The helpers read
 * background resource ids (bg), texts and started screens (opened), and fling sends swipes while
 * advancing the looper. Cases that need a linked device use WifiRig and a SonarDevice, and
 * tearDown ends both.
 */
package com.pelvivex.minifisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivex.minifisher.fishing.FishingPointActivity;
import com.pelvivex.minifisher.login.WebDetailActivity;
import com.pelvivex.minifisher.manager.BodyWeightManager;
import com.pelvivex.minifisher.setting.FilereplayActivity;
import com.pelvivex.minifisher.side.FootPrintActivity;
import com.pelvivex.minifisher.side.ReleaseActivity;
import com.pelvivex.minifisher.side.SettingActivity;
import com.pelvivex.minifisher.side.WeatherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.time.Duration;

import sonar.SonarDevice;

/** The main screen's own controls, portrait and landscape, right- and left-handed. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Qualifier strings: a 360x640 dp portrait screen and a 640x360 dp landscape one.
     */
    static final String PORT = "w360dp-h640dp-port", LAND = "w640dp-h360dp-land";
    /**
     * Toggle rows and their icons for the right- and left-hand layouts, each in the order lock,
     * keep-awake, sound; toggle and shows index them in that order.
     */
    static final int[] RL = {R.id.rl_lockscreen, R.id.rl_light, R.id.rl_song},
            RL_LEFT = {R.id.rl_lockscreen_left, R.id.rl_light_left, R.id.rl_song_left},
            IV = {R.id.iv_lockscreen, R.id.iv_light, R.id.iv_song},
            IV_LEFT = {R.id.iv_lockscreen_left, R.id.iv_light_left, R.id.iv_song_left};
    /**
     * Controller of the main screen started last, or null when none is open.
     */
    private static ActivityController<MainActivity> last;
    /**
     * Reset to -1 by withoutExit, then set to the status passed to exit.
     */
    private static int exitStatus;
    /**
     * Only the device tests set it; otherwise it stays null when tearDown passes it to
     * WifiRig.stop.
     */
    private SonarDevice dev;

    @After
    public void tearDown() throws Exception {
        end();
        WifiRig.stop(dev);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step with System.exit (which the app ends with) recorded in exitStatus instead. */
    static void withoutExit(Step step) throws Exception {
        exitStatus = -1;
        // Allowing every permission check keeps the rest of the test running; checkExit records
        // the status and throws, so the exit never happens and the step ends at that point.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { exitStatus = status; throw new SecurityException(); }
        });
        try {
            step.run();
        } catch (SecurityException exited) {
        } finally {
            // Removed even when the step fails, so later code can exit normally.
            System.setSecurityManager(null);
        }
    }

    /** Ends the main screen started last, as the app ends: onDestroy, then its UDP thread goes. */
    static void end() throws Exception {
        // last is cleared before the teardown, so a teardown that throws is not tried again by a
        // later end.
        ActivityController<MainActivity> c = last;
        last = null;
        if (c != null) {
            withoutExit(() -> c.pause().stop().destroy());
            WifiRig.stop(null);
        }
    }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static SharedPreferences setting() { return app().getSharedPreferences("setting", Context.MODE_PRIVATE); }

    static void idle(int ms) throws InterruptedException {
        // Runs ms / 50 steps of 50 ms looper time with a 5 ms real sleep each; idle(300) is six
        // steps, and anything under 50 does nothing.
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Starts the app from its launcher (the user skips the splash) with the saved hand. */
    static MainActivity start(String qualifiers, int hand) throws Exception {
        end();
        RuntimeEnvironment.setQualifiers(qualifiers);
        // commit writes synchronously, so the screen reads this hand when it is created.
        setting().edit().putInt("handID", hand).commit();
        MainActivity.isLink = 0; // as in a new process
        MainActivity.ischarge = false;
        // The launcher intent opens AdActivity; tv_jump skips its wait, and the intent it starts
        // must name MainActivity.
        Activity ad = Robolectric.buildActivity(AdActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
        ad.findViewById(R.id.tv_jump).performClick();
        Intent intent = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the screen through create, start, resume and visible.
        last = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(300);
        return last.get();
    }

    static int bg(Activity a, int id) { return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static Class<?> opened(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * One gesture: down, a move to the midpoint 20 ms later and up at 40 ms, all with the same
     * down time, then 500 ms for the slide to finish; for example, 300 to 60 in x is a 240 px
     * swipe to the left.
     */
    static void fling(Activity a, float x1, float y1, float x2, float y2) throws Exception {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(500);
    }

    /** on: lock on, keep-awake off, sound off (each toggled from its default). Checks the icons,
     *  requested orientation, keep-screen-on flag and saved values. */
    static void shows(Activity a, boolean on, int[] iv) {
        assertEquals(on ? R.drawable.lock_on : R.drawable.lock_off, bg(a, iv[0]));
        assertEquals(on ? R.drawable.light_off : R.drawable.light_on, bg(a, iv[1]));
        assertEquals(on ? R.drawable.sound1 : R.drawable.sound, bg(a, iv[2]));
        // Off leaves SENSOR; on locks the screen to SENSOR_LANDSCAPE in landscape or NOSENSOR in
        // portrait, as chosen by MainActivity.isLand.
        assertEquals(!on ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : MainActivity.isLand ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_NOSENSOR,
                a.getRequestedOrientation());
        // FLAG_KEEP_SCREEN_ON is set exactly when keep-awake is on, which is when on is false.
        assertEquals(!on, (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Saved values, each read with its default: islockscreen defaults to false, while isLight
        // and isVoice default to true.
        assertEquals(on, setting().getBoolean("islockscreen", false));
        assertEquals(!on, setting().getBoolean("isLight", true));
        assertEquals(!on, setting().getBoolean("isVoice", true));
    }

    /** The image the latest toast (myTosat) shows. */
    static int toastImage() {
        // The toast's custom view holds the image as its first child.
        View image = ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    /** Taps the three toggles, checking the image each toast shows. */
    static void toggle(Activity a, boolean on, int[] rl) {
        // On shows lock, unsleep, unmute; off shows unlock, sleep, mute, in the same order as the
        // rows.
        int[] toasts = on ? new int[] {R.drawable.toast_lock, R.drawable.toast_unsleep, R.drawable.toast_unmute}
                : new int[] {R.drawable.toast_unlock, R.drawable.toast_sleep, R.drawable.toast_mute};
        for (int i = 0; i < 3; i++) {
            a.findViewById(rl[i]).performClick();
            assertEquals(toasts[i], toastImage());
        }
        // The icons checked match the rows tapped: left rows go with left icons.
        shows(a, on, rl == RL_LEFT ? IV_LEFT : IV);
    }

    @Test
    public void lockAwakeAndSoundTogglesShowAndAreRestoredOnNextStart() throws Exception {
        MainActivity a = start(PORT, 0);
        shows(a, false, IV);
        toggle(a, true, RL);
        // Restarting with the same saved settings must restore the toggled state.
        a = start(LAND, 0);
        shows(a, true, IV);
        // Both icon sets are checked, so the landscape screen shows the state in each.
        shows(a, true, IV_LEFT);
        assertEquals(R.drawable.toast_unsleep, toastImage()); // landscape's start names the saved keep-awake
        toggle(a, false, RL);
        // Hand 1 is the left-hand layout, whose rows are tapped below.
        a = start(LAND, 1);
        shows(a, false, IV_LEFT);
        assertEquals(R.drawable.toast_sleep, toastImage());
        toggle(a, true, RL_LEFT);
        toggle(a, false, RL_LEFT);
    }

    @Test
    public void drawerOpensAndClosesByTapAndFling() throws Exception {
        MainActivity a = start(PORT, 0);
        View drawer = a.findViewById(R.id.rl_fram_all);
        // The drawer's width, read once layout has run, is the distance it slides.
        int w = a.findViewById(R.id.ll_drawer).getWidth();
        a.findViewById(R.id.rl_fram).performClick();
        idle(500);
        // After the tap the portrait right-hand drawer sits at translationX equal to its width; a
        // left swipe brings it to 0 and a right swipe sends it back.
        assertTrue(w > 0 && drawer.getTranslationX() == w);
        assertEquals(R.drawable.arrow1, bg(a, R.id.iv_arrow));
        fling(a, 300, 300, 60, 300);
        assertEquals(0, drawer.getTranslationX(), 0.5);
        assertEquals(R.drawable.arrow2, bg(a, R.id.iv_arrow));
        fling(a, 60, 300, 300, 300);
        assertEquals(w, drawer.getTranslationX(), 0.5);

        a = start(PORT, 1);
        drawer = a.findViewById(R.id.rl_fram_all_left);
        a.findViewById(R.id.rl_fram_left).performClick();
        idle(500);
        // The left-hand drawer mirrors this, sitting at minus its width and opening with a right
        // swipe.
        assertEquals(-a.findViewById(R.id.ll_drawer_left).getWidth(), drawer.getTranslationX(), 0.5);
        assertEquals(R.drawable.arrow2, bg(a, R.id.iv_arrow_left));
        fling(a, 60, 300, 300, 300);
        assertEquals(0, drawer.getTranslationX(), 0.5);
        assertEquals(R.drawable.arrow1, bg(a, R.id.iv_arrow_left));

        // In landscape both hands use the same drawer, which slides vertically between -h and 0.
        for (int hand = 0; hand < 2; hand++) {
            a = start(LAND, hand);
            drawer = a.findViewById(R.id.rl_fram_all);
            int h = a.findViewById(R.id.ll_drawer).getHeight();
            a.findViewById(R.id.rl_fram).performClick();
            idle(500);
            assertEquals(-h, drawer.getTranslationY(), 0.5);
            assertEquals(R.drawable.arrow4, bg(a, R.id.iv_arrow));
            fling(a, 320, 60, 320, 300);
            assertEquals(0, drawer.getTranslationY(), 0.5);
            assertEquals(R.drawable.arrow3, bg(a, R.id.iv_arrow));
            fling(a, 320, 300, 320, 60);
            assertEquals(-h, drawer.getTranslationY(), 0.5);
        }
    }

    @Test
    public void bottomPanelSlidesWithAWifiDeviceLinkedOrInDebugMode() throws Exception {
        MainActivity a = start(PORT, 0);
        View panel = a.findViewById(R.id.rl_bottom);
        MainActivity.DEVICETYPE = MainActivity.WIFIDEVICE; // as UdpManager links a WiFi device
        // Sending CONNECTED after setting DEVICETYPE enables the bottom panel's slide.
        app().sendBroadcast(new Intent(BodyWeightManager.CONNECTED));
        idle(100);
        // A 300 px upward swipe lifts the panel by the height of rl_bottom_bottom; a downward
        // swipe lowers it again.
        fling(a, 180, 450, 180, 150);
        assertEquals(-a.findViewById(R.id.rl_bottom_bottom).getHeight(), panel.getTranslationY(), 0.5);
        fling(a, 180, 150, 180, 450);
        assertEquals(0, panel.getTranslationY(), 0.5);

        a = start(LAND, 0);
        // Five quick taps on the battery area turn on debug mode, which also lets the panel slide
        // with no device.
        for (int i = 0; i < 5; i++) a.findViewById(R.id.battery_area).performClick();
        assertEquals("调试模式开启", ShadowToast.getTextOfLatestToast());
        panel = a.findViewById(R.id.rl_bottom);
        fling(a, 500, 180, 200, 180);
        // The landscape right-hand panel slides left by its width.
        assertEquals(-a.findViewById(R.id.rl_bottom_bottom).getWidth(), panel.getTranslationX(), 0.5);
        fling(a, 200, 180, 500, 180);
        assertEquals(0, panel.getTranslationX(), 0.5);

        a = start(LAND, 1);
        for (int i = 0; i < 5; i++) a.findViewById(R.id.battery_area_left).performClick();
        panel = a.findViewById(R.id.rl_bottom_left);
        fling(a, 200, 180, 500, 180);
        // The landscape left-hand panel slides right, so its offset is positive.
        assertEquals(a.findViewById(R.id.rl_bottom_bottom_left).getWidth(), panel.getTranslationX(), 0.5);
        fling(a, 500, 180, 200, 180);
        assertEquals(0, panel.getTranslationX(), 0.5);
    }

    @Test
    public void bottomPanelStaysWithoutLinkOrWithSlowTaps() throws Exception {
        MainActivity a = start(PORT, 0);
        View panel = a.findViewById(R.id.rl_bottom);
        fling(a, 180, 450, 180, 150);
        assertEquals(0, panel.getTranslationY(), 0.5);
        // Four taps, a wait past the reset and one more tap never reach five within a second, so
        // debug mode stays off.
        for (int i = 0; i < 4; i++) a.findViewById(R.id.battery_area).performClick();
        idle(1100); // the count resets one second after the first tap
        a.findViewById(R.id.battery_area).performClick();
        fling(a, 180, 450, 180, 150);
        assertEquals(0, panel.getTranslationY(), 0.5);
        MainActivity.DEVICETYPE = MainActivity.WIFIDEVICE;
        app().sendBroadcast(new Intent(BodyWeightManager.CONNECTED));
        // A disconnect right after connecting takes the slide away again.
        app().sendBroadcast(new Intent(BodyWeightManager.DISCONNECTED));
        idle(100);
        fling(a, 180, 450, 180, 150);
        assertEquals(0, panel.getTranslationY(), 0.5);
    }

    @Test
    public void sideMenuAndInfoOpenTheirScreens() throws Exception {
        // Parallel arrays: screens[i] is opened by right[i] and by left[i].
        Class<?>[] screens = {WeatherActivity.class, FilereplayActivity.class, FishingPointActivity.class,
                ReleaseActivity.class, FootPrintActivity.class, SettingActivity.class, InformationActivity.class};
        int[] right = {R.id.rl_weather, R.id.rl_history, R.id.rl_fishing, R.id.rl_release, R.id.rl_footprint,
                R.id.rl_setting, R.id.iv_info};
        int[] left = {R.id.rl_weather_left, R.id.rl_history_left, R.id.rl_fishing_left, R.id.rl_release_left,
                R.id.rl_footprint_left, R.id.rl_setting_left, R.id.iv_info_left};
        MainActivity a = start(PORT, 0);
        for (int i = 0; i < right.length; i++) {
            a.findViewById(right[i]).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each screen is set up to check that it does not finish at once.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
        a = start(PORT, 1);
        for (int i = 0; i < left.length; i++) assertEquals(screens[i], opened(a, left[i]));
        a = start(LAND, 0); // the landscape drawer serves both hands
        for (int i = 0; i < right.length; i++) assertEquals(screens[i], opened(a, right[i]));
    }

    @Test
    public void informationListsTheNewsAndOpensAnItem() throws Exception {
        server.AppServer srv = new server.AppServer(8081, null, null);
        // Retries the bind every 200 ms; the failure at i = 101 is rethrown.
        for (int i = 0; ; i++) {
            try {
                srv.start();
                break;
            } catch (BindException busy) { // another run's server: wait for the port
                if (i > 100) throw busy;
                Thread.sleep(200);
            }
        }
        try {
            // The id of the second item is kept for checking the detail intent.
            srv.addNews("Spring run starts", "The fish are moving.");
            String id = srv.addNews("Ice report", "20 cm on the lake.");
            MainActivity a = start(LAND, 0); // right-handed landscape shows the info icon too
            assertEquals(InformationActivity.class, opened(a, R.id.iv_info));
            Activity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
            ListView list = (ListView) info.findViewById(R.id.lv_news);
            // runUntil is given the condition until the fetched list shows both items, with the
            // newest first.
            WifiRig.runUntil(10000, () -> list.getCount() == 2);
            assertEquals("Ice report", list.getItemAtPosition(0));
            assertEquals("Spring run starts", list.getItemAtPosition(1));
            // Tapping item 0 must open WebDetailActivity with type 1, that item's id and a URL
            // starting with the news page for that id.
            list.performItemClick(null, 0, 0);
            Intent detail = shadowOf(info).getNextStartedActivity();
            assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("1", detail.getStringExtra("type"));
            assertEquals(id, detail.getStringExtra("id"));
            assertTrue(detail.getStringExtra("url").startsWith("http://127.0.0.1:8081/page/news?id=" + id + "&"));
        } finally {
            srv.stop();
        }
    }

    @Test
    public void batteryShowsThePhoneLevelThenTheLinkedDeviceCharging() throws Exception {
        MainActivity a = start(LAND, 0);
        // Level 45 of scale 50 gives 90%, shown in both hands' battery texts; being sticky, the
        // broadcast also reaches receivers that register later.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        idle(100);
        assertEquals("90%", text(a, R.id.tv_battery));
        assertEquals("90%", text(a, R.id.tv_battery_left));
        assertEquals(a.getString(R.string.charge_mobile), text(a, R.id.tv_electricity));

        end();
        RuntimeEnvironment.setQualifiers(PORT);
        // The device reports a 60% battery while charging.
        dev = WifiRig.device("--battery", "60", "--charging");
        MainActivity m = WifiRig.launchLinked();
        View anim = m.findViewById(R.id.rl_battery_anim);
        // Waits until the charging background is an AnimationDrawable that is running.
        assertTrue(WifiRig.runUntil(8000, () -> anim.getBackground() instanceof AnimationDrawable
                && ((AnimationDrawable) anim.getBackground()).isRunning()));
        assertEquals(m.getString(R.string.charge), text(m, R.id.tv_electricity));
        assertEquals("60%", text(m, R.id.tv_battery));
        // While charging, the percentage is set but tv_battery is hidden.
        assertEquals(View.GONE, m.findViewById(R.id.tv_battery).getVisibility());
    }

    @Test
    public void signalIconsFollowRssiAndBlueTopOpensTheDeviceManager() throws Exception {
        MainActivity a = start(PORT, 0);
        assertEquals(R.drawable.top_blue_bg, bg(a, R.id.img_bluetooth));
        // RSSI bands: -69 gives three bars, -70 two, -80 one and -90 none, so -75 later falls in
        // the two-bar band.
        int[][] bands = {{-69, R.drawable.top_blue_bg_on_3}, {-70, R.drawable.top_blue_bg_on_2},
                {-80, R.drawable.top_blue_bg_on_1}, {-90, R.drawable.top_blue_bg_on_0}};
        for (int[] band : bands) {
            app().sendBroadcast(new Intent(MainActivity.BROADCAST_GET_RSSI).putExtra("RSSI", band[0]));
            idle(50);
            assertEquals(band[1], bg(a, R.id.img_bluetooth));
        }
        assertEquals(EquitmentmanagerActivity.class, opened(a, R.id.blue_top));

        a = start(LAND, 1);
        app().sendBroadcast(new Intent(MainActivity.BROADCAST_GET_RSSI).putExtra("RSSI", -75));
        idle(50);
        assertEquals(R.drawable.top_blue_bg_on_2, bg(a, R.id.img_bluetooth_left));
        assertEquals(EquitmentmanagerActivity.class, opened(a, R.id.blue_top_left));
    }

    @Test
    public void backAsksToQuitAndOkRestoresBrightnessModeThenExits() throws Exception {
        // Mode 1 is automatic brightness; start must switch it to manual (0), and OK must put back
        // the 1.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        MainActivity a = start(LAND, 0);
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.sure_quit), shadowOf(d).getMessage());
        // The negative button only dismisses the dialog; the screen keeps running.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(d.isShowing() || a.isFinishing());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        last = null; // OK ends it
        withoutExit(() -> {
            quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(100);
        });
        // OK exits with status 0, after restoring the brightness mode.
        assertEquals(0, exitStatus);
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void savedBrightnessIsAppliedAndKept() throws Exception {
        // The saved brightness 100 must be written to the system setting and stay saved.
        setting().edit().putInt("brightNum", 100).commit();
        start(PORT, 0);
        assertEquals(100, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(100, setting().getInt("brightNum", 0)); // the next start applies it again
    }

    @Test
    public void warnDialogShowsOnlyWithoutBle() throws Exception {
        // Without Bluetooth LE, the start shows a warning dialog.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        RuntimeEnvironment.setQualifiers(PORT);
        String warning = app().getString(R.string.Bluetooth4); // shown before the app applies its language
        start(PORT, 0);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(warning, shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(d.isShowing());

        // Clears the recorded dialog so that the null check sees only what this start shows.
        ShadowAlertDialog.reset();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        start(PORT, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void homeAndRecentsTurnTheSonarOff() throws Exception {
        dev = WifiRig.device();
        MainActivity m = WifiRig.launchLinked();
        // Waits until both the device and MainActivity report the sonar on.
        assertTrue(WifiRig.runUntil(8000, () -> dev.isOpen() && MainActivity.isOpen));
        // A home key press arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(WifiRig.runUntil(5000, () -> !dev.isOpen()));
        assertFalse(MainActivity.isOpen);

        m.findViewById(R.id.rl_on).performClick(); // the user switches it on again
        assertTrue(WifiRig.runUntil(5000, () -> dev.isOpen()));
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        // The condition never holds, so this just lets a second pass with the device running.
        WifiRig.runUntil(1000, () -> false);
        assertTrue(dev.isOpen()); // other system dialogs leave it on
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertTrue(WifiRig.runUntil(5000, () -> !dev.isOpen()));
        assertFalse(MainActivity.isOpen);
    }

    @Test
    public void leftHandPanelLabelsFollowTheLanguage() throws Exception {
        // Saved languageID 1 must give the left-hand landscape panel its English label.
        setting().edit().putInt("languageID", 1).commit();
        assertEquals("Frequency", text(start(LAND, 1), R.id.bottom_frequency_left));
    }
}
