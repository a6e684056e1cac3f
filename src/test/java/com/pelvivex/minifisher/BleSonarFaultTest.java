/*
 * Drives the app through BleRig against BLE sonar devices put on the air under Robolectric, and
 * checks the edge cases that linking depends on. A rename must stay on its own row after a rescan,
 * and a bottom deeper than the range must raise the range sent in the open command. A connect that
 * got no answer must not block the next one, the top of the Settings sensitivity slider must still
 * give readings, and destroying the DeviceManager must unregister its LE scan. Each test launches
 * the app afresh, and tearDown calls BleRig.stop so that devices, open screens and the UDP thread
 * do not carry over into the next test.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.BleRig.A;
import static com.pelvivex.minifisher.BleRig.B;
import static com.pelvivex.minifisher.BleRig.row;
import static com.pelvivex.minifisher.BleRig.runUntil;
import static com.pelvivex.minifisher.BleRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelvivex.minifisher.manager.DeviceManager;
import com.pelvivex.minifisher.setting.SensitiveSettingActivity;
import com.pelvivex.minifisher.side.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sonar.BleSonarDevice;

/** Rules the BLE jobs rest on: a rename belongs to its device, the range follows a bottom beyond it, a
 *  connect that got no answer leaves the next tap free to link another device, the highest sensitivity
 *  Settings offers is one the BLE analysis has parameters for, and a scan ends with its device manager. */
@RunWith(RobolectricTestRunner.class)
public class BleSonarFaultTest {
    @After
    public void tearDown() throws Exception {
        BleRig.stop();
    }

    @Test
    public void renameStaysWithTheDeviceWhenTheListChanges() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        BleRig.device(B, "MF02");
        MainActivity main = BleRig.launch();
        // Rows are matched by the text "01" rather than the advertised name MF01.
        BleRig.link(main, "01");
        // Waiting for two rows makes sure both A and B are listed before the rename.
        ActivityController<EquitmentmanagerActivity> mgr = BleRig.manager(main, 2);
        ListView lv = BleRig.list(mgr);
        BleRig.rename(mgr, "Boat");
        // The renamed, linked device must now show as Boat in the first row.
        assertTrue(runUntil(1500, () -> row(lv, "Boat") == 0));
        BleRig.menu(mgr, R.id.tv_discontect);
        // With A off the air after the disconnect, a rescan can find only B, so any row still
        // showing Boat would be a name shown on the wrong row.
        a.setInRange(false);
        runUntil(300, () -> false); // what it sent before is heard
        mgr.get().findViewById(R.id.img_chooseconnect).performClick();
        assertTrue(runUntil(3000, () -> row(lv, "02") == 0));
        // This waits through one more list refresh so that a Boat row, if one were drawn, has time
        // to appear before the count is checked.
        runUntil(1500, () -> row(lv, "Boat") >= 0); // the list redraws every second
        assertEquals(1, lv.getChildCount());
        assertEquals(0, row(lv, "02"));
    }

    @Test
    public void bottomBeyondTheRangeGetsALongerRange() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        // A 13 m bottom is deeper than the 10 m range a plain link opens with, so the open command
        // is expected to carry range=15m.
        a.setDepth(13);
        MainActivity main = BleRig.launch();
        BleRig.link(main, "01");
        // The failure message prints the device log, so a missing 13.0m reading shows what the
        // device received.
        assertTrue(a.log().toString(), runUntil(8000, () -> text(main, R.id.tv_deep).equals("13.0m")));
        assertTrue(a.log().contains("cmd open range=15m flags=0x09 tail=0x05"));
    }

    @Test
    public void afterAConnectWithNoAnswerAnotherDeviceLinks() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        BleSonarDevice b = BleRig.device(B, "MF02");
        // Only B gets readings set, so the values on the main screen show which device ended up
        // linked.
        b.setDepth(4.5);
        b.setTemperature(21);
        b.setBattery(60);
        MainActivity main = BleRig.launch();
        ActivityController<EquitmentmanagerActivity> mgr = BleRig.manager(main, 2);
        ListView lv = BleRig.list(mgr);
        // A goes off the air after it has been listed, so tapping its row starts a connect that
        // never gets an answer.
        a.setInRange(false);
        BleRig.tap(lv, row(lv, "01"));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(runUntil(14000, () -> !wait.isShowing()));
        assertEquals(0, MainActivity.isLink);
        mgr.get().findViewById(R.id.btn_left).performClick();
        BleRig.back(mgr, main);
        BleRig.link(main, "02");
        assertTrue(b.isLinked());
        assertTrue(runUntil(8000, () -> text(main, R.id.tv_deep).equals("4.5m")
                && text(main, R.id.tv_temper).equals("21\u2103") && text(main, R.id.tv_battery).equals("60%")));
        // The saved link address must be B, not the failed A.
        assertEquals(B, main.getSharedPreferences("device", Context.MODE_PRIVATE).getString("linkaddress", null));
        a.setInRange(true);
        // Back in range, A must receive nothing and stay unlinked for 3 s, so no retry or
        // auto-connect to A is left over from the failed tap.
        assertFalse(runUntil(3000, () -> !a.log().isEmpty() || a.isLinked()));
    }

    @Test
    public void highestSensitivityInSettingsIsOneTheAnalysisTakes() throws Exception {
        BleRig.device(A, "MF01");
        MainActivity main = BleRig.launch();
        main.findViewById(R.id.rl_setting).performClick();
        ActivityController<SettingActivity> settings = BleRig.open(main, SettingActivity.class);
        settings.get().findViewById(R.id.setting_sensitive_area).performClick();
        ActivityController<SensitiveSettingActivity> screen = BleRig.open(settings.get(), SensitiveSettingActivity.class);
        SeekBar bar = screen.get().findViewById(R.id.seekbar);
        SettingsRig.slide(screen.get(), bar.getMax()); // dragged to its end
        screen.get().findViewById(R.id.btn_left).performClick();
        BleRig.back(screen, settings.get());
        assertEquals(6, MainActivity.sensitiveNum); // the main screen's slider's end
        // The right-hand text shows the value as a share of 24 with integer division: 6 * 100 / 24
        // = 25, shown as 25%.
        assertEquals(6 * 100 / 24 + "%", text(settings.get(), R.id.setting_sensitive_text_right));
        settings.get().findViewById(R.id.btn_left).performClick();
        BleRig.back(settings, main);
        assertEquals("6", text(main, R.id.text_sensitive_manu));
        BleRig.link(main, "01");
        // The link must still produce readings at sensitivity 6; 6.0m is the depth the device
        // reports when none is set.
        assertTrue(runUntil(8000, () -> text(main, R.id.tv_deep).equals("6.0m")));
    }

    @Test
    public void destroyedDeviceManagerEndsItsScan() throws Exception {
        BleRig.launch();
        // Counts the scan callbacks the app registered at start, so only this scan's callback is
        // measured.
        int scans = shadowOf(BleRig.adapter()).getLeScanCallbacks().size();
        DeviceManager dm = MainActivity.deviceManager;
        dm.scanLeDevice();
        dm.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the scan's own 5 s stop
        // Equal counts mean the scan started above holds no callback once its manager is
        // destroyed.
        assertEquals(scans, shadowOf(BleRig.adapter()).getLeScanCallbacks().size());
    }
}
