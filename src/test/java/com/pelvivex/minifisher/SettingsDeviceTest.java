/*
 * Drives the settings screens of an app linked over WiFi to a SonarDevice, and checks each change
 * both on screen and in the command lines the device logs. linkedSettings starts the device and
 * the app, waits for the link and opens Settings. command notes the log's length, runs an action,
 * then waits for a new matching "cmd" line. The SettingsRig helpers open a setting screen from
 * Settings, pick or slide a value, and leave it with its result handed back. Closing Settings
 * resumes the main screen, so a loop must reopen Settings before its next turn.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.SettingsRig.close;
import static com.pelvivex.minifisher.SettingsRig.leave;
import static com.pelvivex.minifisher.SettingsRig.open;
import static com.pelvivex.minifisher.SettingsRig.pick;
import static com.pelvivex.minifisher.SettingsRig.settings;
import static com.pelvivex.minifisher.SettingsRig.slide;
import static com.pelvivex.minifisher.SettingsRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivex.minifisher.setting.SonarSettingActivity;
import com.pelvivex.minifisher.side.SettingActivity;
import com.pelvivex.minifisher.view.MysurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import sonar.SonarDevice;

/** The settings the WiFi sonar reads, each changed twice; the stand-in's log shows the command. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDeviceTest {
    /**
     * The device of the current test, made in linkedSettings and handed to WifiRig.stop in
     * tearDown.
     */
    private SonarDevice dev;
    /**
     * The main screen's controller; close restarts and resumes it, and settings taps its settings
     * item again.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        // The app is stopped first (main screens paused, UDP thread ended), then the device.
        SettingsRig.stop();
        WifiRig.stop(dev);
    }

    /** The app started from its launcher with the stand-in device linked over WiFi. */
    private SettingActivity linkedSettings(String... deviceArgs) throws Exception {
        // Ends any UDP thread of the app left from before, with no device passed, so the new
        // device starts alone.
        WifiRig.stop(null);
        dev = WifiRig.device(deviceArgs);
        WifiRig.wifiLinked();
        main = SettingsRig.start();
        // MainActivity.isLink is a static flag; the test goes on only once it reads 1 within 10 s.
        assertTrue("no WiFi link", WifiRig.runUntil(10000, () -> MainActivity.isLink == 1));
        return settings(main);
    }

    /** Runs the action and returns the first command line the device logs after it that has the text. */
    private String command(String text, Runnable action) throws Exception {
        // Log lines from before the action are skipped by starting the search at n, so an earlier
        // command with the same text cannot match.
        int n = dev.log().size();
        action.run();
        // A one-element array, because the lambda below cannot assign a local variable.
        String[] line = new String[1];
        // The result of runUntil is not checked: if no line matches within 3 s, line[0] stays
        // null, and callers test for null, as the charging test expects.
        WifiRig.runUntil(3000, () -> {
            List<String> log = dev.log();
            for (String l : log.subList(n, log.size())) {
                // Only lines starting with "cmd" count, and text is matched as a substring, so
                // "freq=high" finds the line wherever it stands in it.
                if (l.startsWith("cmd") && l.contains(text)) {
                    line[0] = l;
                    return true;
                }
            }
            return false;
        });
        return line[0];
    }

    @Test
    public void frequencyReachesTheCommand() throws Exception {
        SettingActivity s = linkedSettings();
        // Index 0 is empty so both arrays are indexed by list position; only positions 1 and 2 are
        // tried.
        String[] names = {"", "低频", "高频"};
        String[] freq = {"", "freq=low", "freq=high"};
        for (int f : new int[] {1, 2}) {
            Activity screen = open(s, R.id.setting_frequency_area);
            pick(screen, f);
            // The frequency command must follow leaving the screen, not the pick itself.
            assertTrue(freq[f], command(freq[f], () -> leave(s, screen)) != null);
            assertEquals(names[f], text(s, R.id.setting_frequency_text_right));
        }
    }

    @Test
    public void sensitivityIsSentAndShown() throws Exception {
        SettingActivity s = linkedSettings();
        for (int level : new int[] {2, 5}) {
            Activity screen = open(s, R.id.setting_sensitive_area);
            // The command goes out when the bar is released, which slide does through
            // onStopTrackingTouch; only "open" is looked for in it.
            assertTrue(command("open", () -> slide(screen, level)) != null);
            leave(s, screen);
            // Integer division: level 2 gives 200 / 24 = 8, shown as "8%"; level 5 gives 500 / 24
            // = 20, shown as "20%".
            assertEquals(level * 100 / 24 + "%", text(s, R.id.setting_sensitive_text_right));
            // The main screen shows the raw level, not the percentage.
            assertEquals(level + "", text(close(s, main), R.id.text_sensitive_manu));
            // close has left Settings, so it is opened again for the next turn.
            s = settings(main);
        }
    }

    @Test
    public void scaleSetsTheRange() throws Exception {
        SettingActivity s = linkedSettings();
        // Labels and commands are indexed by i, and the bar is moved to i * 2: i = 1 gives
        // progress 2 and "10m", i = 0 gives progress 0 and the automatic range.
        String[] label = {"自动", "10m"};
        String[] range = {"range=auto", "range=10m"};
        for (int i : new int[] {1, 0}) {
            Activity screen = open(s, R.id.setting_scale_area);
            assertTrue(range[i], command(range[i], () -> slide(screen, i * 2)) != null);
            leave(s, screen);
            assertEquals(label[i], text(s, R.id.setting_scale_text_right));
            close(s, main);
            // A fresh Settings must show the same label, so the value is read back from what was
            // saved, not held by the old screen.
            s = settings(main);
            assertEquals(label[i], text(s, R.id.setting_scale_text_right));
        }
        Activity screen = open(s, R.id.setting_scale_area);
        // Progress 7 maps to a range of 35 m.
        assertTrue(command("range=35m", () -> slide(screen, 7)) != null);
        leave(s, screen);
        // Opening the screen and leaving it untouched must not reset the saved range.
        leave(s, open(s, R.id.setting_scale_area)); // opened again and left as it was
        assertEquals("35m", text(s, R.id.setting_scale_text_right));
        close(s, main);
        for (String turn : new String[] {"+land", "+port"}) { // the phone is turned: the main screen is laid out anew
            // setQualifiers followed by configurationChange lays the main screen out for the new
            // orientation, and the scale label must survive both turns.
            RuntimeEnvironment.setQualifiers(turn);
            main.configurationChange();
            assertEquals(turn, "35m", text(main.get(), R.id.text_scale_manu));
        }
    }

    @Test
    public void nightFishingSetsTheNightBit() throws Exception {
        SettingActivity s = linkedSettings();
        String[] names = {"关闭夜钓灯", "开启夜钓灯"};
        // Positions 1 then 0, so each turn changes the value; names is indexed by the picked
        // position.
        for (int night : new int[] {1, 0}) {
            Activity screen = open(s, R.id.setting_nightfishing_area);
            pick(screen, night);
            leave(s, screen);
            assertEquals(names[night], text(s, R.id.setting_nightfishing_text_right));
            // A final copy for the lambda, because s is reassigned at the end of each turn.
            SettingActivity settings = s;
            // The night bit travels in the command sent on closing Settings, not on leaving the
            // night-fishing screen.
            assertTrue(command("open", () -> close(settings, main)).contains("night=" + night));
            s = settings(main);
        }
    }

    @Test
    public void sonarModeScreenSavesAndSendsEachChoice() throws Exception {
        SettingActivity s = linkedSettings();
        // Index 0 is empty so names lines up with the mode positions; the strings come from
        // resources, so they follow the current locale.
        String[] names = {"", s.getString(R.string.boat_mode), s.getString(R.string.ice_mode)};
        for (int mode : new int[] {1, 2}) {
            // The sonar mode screen is built directly with a sonarID of 0, rather than being
            // opened from a Settings row.
            Activity screen = Robolectric.buildActivity(SonarSettingActivity.class,
                    new Intent(s, SonarSettingActivity.class).putExtra("sonarID", 0)).setup().get();
            pick(screen, mode);
            // The header's left button both sends the command and ends the screen.
            assertTrue("mode " + mode, command("open", () -> screen.findViewById(R.id.btn_left).performClick()) != null);
            // The picked position is saved as "sonarID" in the "setting" preferences, and its mode
            // name is returned in the result.
            assertEquals(mode, s.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("sonarID", -1));
            assertEquals(names[mode], shadowOf(screen).getResultIntent().getStringExtra("sonarMode"));
        }
    }

    @Test
    public void chargingDeviceRefusesFrequencyAndRangeChanges() throws Exception {
        // "--charging" makes the device report charging; MainActivity.ischarge must become true
        // before any change is tried.
        SettingActivity s = linkedSettings("--charging");
        assertTrue(WifiRig.runUntil(5000, () -> MainActivity.ischarge));
        Activity screen = open(s, R.id.setting_frequency_area);
        pick(screen, 2);
        // null means no "freq=high" command appeared within 3 s.
        assertEquals(null, command("freq=high", () -> leave(s, screen)));
        // The frequency stays at its default 0, and the row keeps its automatic label.
        assertEquals(0, s.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("frequencyID", 0));
        assertEquals("自动", text(s, R.id.setting_frequency_text_right));
        Activity scale = open(s, R.id.setting_scale_area);
        // Progress 3 would ask for 15 m; that is refused as well.
        assertEquals(null, command("range=15m", () -> slide(scale, 3)));
    }

    /** The fish-alarm broadcasts ValueAnalyse sends while the main screen shows, by fish type, for ms. */
    private Set<Integer> alarms(long ms) throws Exception {
        // ShadowApplication records sent broadcasts; they are cleared so only those from this wait
        // are counted.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearBroadcastIntents();
        // The condition is never true, so this just lets the app run for ms.
        WifiRig.runUntil(ms, () -> false);
        Set<Integer> types = new TreeSet<>();
        // Only "minifisher.getwarninfo" broadcasts count; the TreeSet sorts their fishType values
        // and drops repeats, so the result compares as a string like "[3]".
        for (Intent i : app.getBroadcastIntents()) {
            if ("minifisher.getwarninfo".equals(i.getAction())) {
                types.add(i.getIntExtra("fishType", 0));
            }
        }
        return types;
    }

    @Test
    public void fishAlarmSoundsOnlyForTheChosenSizes() throws Exception {
        // The device reports a depth of 8 and two fish entries, types 3 and 5.
        SettingActivity s = linkedSettings("--depth", "8", "--fish", "3:s,5:l");
        Activity screen = open(s, R.id.setting_fishgroup_alert_area);
        // Tapping the little-fish area turns the alarm on, and alarms then come only for type 3,
        // not type 5.
        screen.findViewById(R.id.littlefish_alert_area).performClick();
        leave(s, screen);
        assertEquals("开", text(s, R.id.setting_fishgroup_alert_text_right));
        close(s, main);
        assertEquals("[3]", alarms(6000).toString());
        s = settings(main);
        screen = open(s, R.id.setting_fishgroup_alert_area);
        // A tap on the fish area turns the alarm row off, after which no fish alarm is sent within
        // 3 s.
        screen.findViewById(R.id.fish_alert_area).performClick();
        leave(s, screen);
        assertEquals("关", text(s, R.id.setting_fishgroup_alert_text_right));
        close(s, main);
        assertEquals("[]", alarms(3000).toString());
    }

    /** A surface whose canvas counts the fish drawn and the labels drawn next to them. */
    @Implements(SurfaceView.class)
    public static class CountingSurface extends ShadowSurfaceView {
        /**
         * Static, because Robolectric creates the shadow itself; the test reads and resets them
         * through the class.
         */
        static final AtomicInteger fish = new AtomicInteger(), labels = new AtomicInteger();
        /**
         * One holder per shadow, returned by getHolder so the view's frames are drawn onto
         * counting canvases.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Each lockCanvas hands out a fresh 320 by 470 canvas, the size the test reports
                // in emitSurfaceChanged, so afterFish starts false each frame.
                return new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
                    private boolean afterFish;

                    @Override
                    public void drawBitmap(Bitmap b, float x, float y, Paint p) {
                        fish.incrementAndGet();
                        afterFish = true;
                    }

                    @Override
                    public void drawText(String text, float x, float y, Paint p) {
                        // Text counts as a label only right after a bitmap, and any text clears
                        // the flag: bitmap, text, text counts one label.
                        if (afterFish) labels.incrementAndGet();
                        afterFish = false;
                    }

                    @Override
                    public void restore() {
                        // Text drawn after a restore is not paired with a bitmap drawn before it.
                        afterFish = false;
                        super.restore();
                    }
                };
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = CountingSurface.class)
    public void fishDepthLabelsFollowTheSetting() throws Exception {
        // Both fish entries have the same kind, so only the depth-label setting differs between
        // turns.
        SettingActivity s = linkedSettings("--depth", "8", "--fish", "3:l,5:l");
        // Labels off first, then on.
        for (int show : new int[] {0, 1}) {
            Activity screen = open(s, R.id.setting_fishdeep_display_area);
            pick(screen, show);
            leave(s, screen);
            assertEquals(show == 1 ? "开" : "关", text(s, R.id.setting_fishdeep_display_text_right));
            close(s, main);
            ((FakeSurfaceHolder) surface(main.get().getWindow().getDecorView()).getHolder()).emitSurfaceChanged(0, 320, 470);
            // The counters are reset after the surface change, so only frames drawn from now on
            // are counted.
            CountingSurface.fish.set(0);
            CountingSurface.labels.set(0);
            // With labels off, only more than five fish are needed; with labels on, at least one
            // label must also appear, all within 8 s.
            assertTrue(WifiRig.runUntil(8000, () -> CountingSurface.fish.get() > 5 && (show == 0 || CountingSurface.labels.get() > 0)));
            // Labels must appear exactly when the setting is on.
            assertEquals(show == 1, CountingSurface.labels.get() > 0);
            s = settings(main);
        }
    }

    /**
     * Depth-first search of the view tree, in child order; returns the first MysurfaceView found,
     * or null if there is none.
     */
    private static MysurfaceView surface(View v) {
        if (v instanceof MysurfaceView) return (MysurfaceView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MysurfaceView found = surface(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
