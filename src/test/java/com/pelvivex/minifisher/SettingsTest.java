/*
 * Checks the settings that work without a sonar device. SettingsRig launches the app and opens
 * Settings from the main screen's settings item. Each test changes a value through a setting
 * screen and checks the Settings row, and often the main screen after Settings closes. Most tests
 * change the value twice so that each turn differs from the last.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.SettingsRig.leave;
import static com.pelvivex.minifisher.SettingsRig.open;
import static com.pelvivex.minifisher.SettingsRig.pick;
import static com.pelvivex.minifisher.SettingsRig.settings;
import static com.pelvivex.minifisher.SettingsRig.slide;
import static com.pelvivex.minifisher.SettingsRig.start;
import static com.pelvivex.minifisher.SettingsRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.side.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The settings that need no device, each changed twice from the main screen's settings item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        SettingsRig.stop();
    }

    @Test
    public void languageChangesTheTexts() {
        ActivityController<MainActivity> main = start();
        String[] titles = {"Settings", "设置"};
        String[] names = {"English", "简体中文"};
        // Positions 1 then 0; the names and titles shown are indexed by 1 - lang, so picking
        // position 1 gives "English" and "Settings".
        for (int lang : new int[] {1, 0}) {
            SettingActivity s = settings(main);
            Activity screen = open(s, R.id.setting_language_area);
            pick(screen, lang);
            leave(s, screen);
            assertEquals(names[1 - lang], text(s, R.id.setting_language_text_right));
            assertEquals(titles[1 - lang], text(s, R.id.tv_title_header));
            SettingsRig.close(s, main);
            assertEquals(titles[1 - lang], text(main.get(), R.id.tv_set_up));
            SettingActivity again = settings(main); // every row in the chosen language
            String shown = shown(again.getWindow().getDecorView());
            // In English no Han character may appear anywhere ((?s) lets . cross line breaks); in
            // Chinese two known row labels must be present.
            assertTrue(shown, lang == 1 ? !shown.matches("(?s).*\\p{IsHan}.*") : shown.contains("账号管理") && shown.contains("意见反馈"));
            SettingsRig.close(again, main);
        }
    }

    /** The texts a view shows, a line each. */
    static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        // An invisible view adds nothing, and neither do any of its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView subclass, such as a button, adds its text as well.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(shown(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void unitsReachTheMainScreen() {
        ActivityController<MainActivity> main = start();
        // Indexed by unit, with row 0 unused: the row label, then the depth and temperature
        // placeholders on the main screen; unit 2 shows feet with Celsius.
        String[][] seen = {{}, {"英制", "---ft", "---°F"}, {"混合制", "---ft", "---℃"}};
        for (int unit : new int[] {1, 2}) {
            SettingActivity s = settings(main);
            Activity screen = open(s, R.id.setting_unit_area);
            pick(screen, unit);
            leave(s, screen);
            assertEquals(seen[unit][0], text(s, R.id.setting_unit_text_right));
            SettingsRig.close(s, main);
            assertEquals(seen[unit][1], text(main.get(), R.id.tv_deep));
            assertEquals(seen[unit][2], text(main.get(), R.id.tv_temper));
        }
    }

    @Test
    public void handMovesTheLandscapeControls() {
        // Landscape is set before start, so the main screen is laid out with the landscape
        // controls.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<MainActivity> main = start();
        String[] names = {"右手", "左手"};
        for (int hand : new int[] {1, 0}) {
            SettingActivity s = settings(main);
            Activity screen = open(s, R.id.setting_hand_area);
            pick(screen, hand);
            leave(s, screen);
            assertEquals(names[hand], text(s, R.id.setting_hand_text_right));
            SettingsRig.close(s, main);
            // Hand 1 shows the bottom-left controls and hides the bottom bar; hand 0 does the
            // opposite.
            assertEquals(hand == 1 ? View.VISIBLE : View.GONE, main.get().findViewById(R.id.rl_bottom_left).getVisibility());
            assertEquals(hand == 1 ? View.GONE : View.VISIBLE, main.get().findViewById(R.id.rl_bottom).getVisibility());
        }
    }

    @Test
    public void brightnessIsAppliedAndAtTheNextStart() throws Exception {
        // Each level goes through a whole start, change and restart.
        for (int level : new int[] {100, 200}) {
            ActivityController<MainActivity> main = start();
            SettingActivity s = settings(main);
            Activity screen = open(s, R.id.setting_brightness_area);
            slide(screen, level);
            // The brightness goes into the system setting while the bar is moved, before the
            // screen is left.
            assertEquals(level, Settings.System.getInt(s.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            leave(s, screen);
            // Integer division: 100 gives 10000 / 255 = 39, shown as "39%"; 200 gives 78, shown as
            // "78%".
            assertEquals(level * 100 / 255 + "%", text(s, R.id.setting_brightness_right));
            // Set to 10 so that only the app's next start can bring back the chosen level.
            Settings.System.putInt(s.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
            SettingsRig.stop();
            // A fresh launch must apply the saved brightness again.
            start();
            assertEquals(level, Settings.System.getInt(s.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            SettingsRig.stop();
        }
    }

    @Test
    public void waterAlarmChoicesAreSavedAndRestored() {
        ActivityController<MainActivity> main = start();
        SettingActivity s = settings(main);
        Activity screen = open(s, R.id.setting_waterdeep_alert_area);
        // After taps on the master area and the shallow area, the row must read off, and the
        // reopened screen must show only the deep choice as marked.
        screen.findViewById(R.id.waterdeep_alert_area).performClick();
        screen.findViewById(R.id.shallow_alert_area).performClick();
        leave(s, screen);
        assertEquals("关", text(s, R.id.setting_waterdeep_alert_text_right));
        screen = open(s, R.id.setting_waterdeep_alert_area);
        assertEquals(View.GONE, screen.findViewById(R.id.waterdeep_alert_img).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.shallow_alert_img).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deep_alert_img).getVisibility());
        // Tapping the master area and the deep area turns the alarm back on with only the master
        // choice marked, so the choices are reloaded each time the screen opens.
        screen.findViewById(R.id.waterdeep_alert_area).performClick();
        screen.findViewById(R.id.deep_alert_area).performClick();
        leave(s, screen);
        assertEquals("开", text(s, R.id.setting_waterdeep_alert_text_right));
        screen = open(s, R.id.setting_waterdeep_alert_area);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.waterdeep_alert_img).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.shallow_alert_img).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.deep_alert_img).getVisibility());
    }

    @Test
    public void recordingsPairingAndAccountRowsOpenTheirScreens() throws Exception {
        // The external storage is reported as mounted, and files starting with "FFS1" are placed
        // in its "rcvData" folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "rcvData");
        dir.mkdirs();
        new File(dir, "FFS1-a.txt").createNewFile();
        new File(dir, "FFS1-b.txt").createNewFile();
        ActivityController<MainActivity> main = start();
        SettingActivity s = settings(main);
        // The count is taken when Settings is created: two files.
        assertEquals("2", text(s, R.id.setting_file_replay_text_right));
        // A third file appears while Settings shows; the list sees it, and the count is refreshed
        // to "3" when the replay screen returns.
        new File(dir, "FFS1-c.txt").createNewFile();
        Activity replay = open(s, R.id.setting_file_replay_area);
        assertEquals(3, ((ListView) replay.findViewById(R.id.replaylist)).getAdapter().getCount());
        // The replay screen closes through ll_left, not btn_left, so its result is handed back
        // with result instead of leave.
        replay.findViewById(R.id.ll_left).performClick();
        SettingsRig.result(s, replay);
        assertEquals("3", text(s, R.id.setting_file_replay_text_right));
        assertTrue(open(s, R.id.setting_match_area) instanceof EquitmentmanagerActivity);
        Activity login = open(s, R.id.setting_account_management_area);
        assertTrue(login instanceof LoginActivity);
        // The login screen learns which screen opened it from the "intent" extra.
        assertEquals("SettingActivity", login.getIntent().getStringExtra("intent"));
    }

    @Test
    public void frequencyAndNightAreWifiOnly() {
        ActivityController<MainActivity> main = start();
        SettingActivity s = settings(main);
        // Without a WiFi link both rows are disabled; a high frequency picked anyway must not be
        // saved.
        assertTrue(!s.findViewById(R.id.setting_frequency_area).isEnabled());
        assertTrue(!s.findViewById(R.id.setting_nightfishing_area).isEnabled());
        Activity screen = open(s, R.id.setting_frequency_area);
        pick(screen, 2);
        leave(s, screen);
        assertEquals(0, s.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("frequencyID", 0));
        assertEquals("自动", text(s, R.id.setting_frequency_text_right));
    }

    @Test
    public void feedbackDialogCarriesTheDeviceDetails() {
        ActivityController<MainActivity> main = start();
        SettingActivity s = settings(main);
        s.findViewById(R.id.setting_sendemail_area).performClick();
        // The dialog that the feedback row opens is the latest one Robolectric recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String details = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message must include the phone's model and brand.
        assertTrue(details, details.contains("型号: " + Build.MODEL) && details.contains("品牌: " + Build.BRAND));
    }
}
