/*
 * Checks the app's BLE sonar features end to end under Robolectric, each test starting from the
 * launcher through BleRig and working the screens by clicks. The tests cover the device manager's
 * list of BLE and WiFi entries, its rescan, its refresh and its teardown. They also cover
 * connecting and the commands sent on a link, the readings on the main screen, device info,
 * rename, disconnect, and relinking after a stalled or dropped link. Assertions compare what the
 * app shows and saves in preferences with the log each device keeps of what it received. tearDown
 * resets shared state through BleRig.stop, so each test starts from the same statics.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.BleRig.A;
import static com.pelvivex.minifisher.BleRig.B;
import static com.pelvivex.minifisher.BleRig.list;
import static com.pelvivex.minifisher.BleRig.row;
import static com.pelvivex.minifisher.BleRig.runUntil;
import static com.pelvivex.minifisher.BleRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivex.minifisher.manager.BodyWeightManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import sonar.BleSonarDevice;

/** The BLE sonar's jobs from the app's start, against stand-in devices on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BleSonarTest {
    @After
    public void tearDown() throws Exception {
        BleRig.stop();
    }

    /**
     * Resolves a string resource, so label checks follow the app's own text rather than a copy of
     * it.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void scanListsSonarsAndWifiAndRescans() throws Exception {
        // WiFi results are added before launch because BleRig.launch copies wifiNetworks into the
        // WiFi shadow at that point.
        for (String ssid : new String[] {"IFISHING_A1", "HomeNet"}) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            BleRig.wifiNetworks.add(r);
        }
        BleRig.device(A, "MF01");
        BleRig.device(B, "MF02");
        BleRig.device("00:11:22:33:44:09", "Tag9");
        MainActivity main = BleRig.launch();
        ListView lv = list(BleRig.manager(main, 2));
        assertTrue(runUntil(8000, () -> row(lv, "IFISHING_A1") >= 0)); // the WiFi scan reads after 5 s
        assertTrue(row(lv, "01") >= 0 && row(lv, "02") >= 0);
        // Three rows are 01, 02 and IFISHING_A1, so neither Tag9 nor HomeNet may appear in the
        // list.
        assertEquals(3, lv.getChildCount());

        // MF03 goes on the air only after the list is built, so finding 03 after the rescan button
        // proves the rescan ran; 01 and 02 must still be listed.
        BleRig.device("00:11:22:33:44:03", "MF03");
        lv.getRootView().findViewById(R.id.img_chooseconnect).performClick();
        assertTrue(runUntil(3000, () -> row(lv, "03") >= 0 && row(lv, "01") >= 0 && row(lv, "02") >= 0));
    }

    @Test
    public void wifiScanChangesTheListOnlyOnTheUiThread() throws Exception {
        ScanResult r = new ScanResult();
        r.SSID = "IFISHING_A1";
        BleRig.wifiNetworks.add(r);
        MainActivity main = BleRig.launch();
        ListView lv = list(BleRig.manager(main, 0));
        // Thread.sleep does not advance the main looper, so the WiFi result arrives while no UI
        // work runs. If the adapter's data had changed without the ListView being notified, the
        // two counts would differ.
        Thread.sleep(6000); // the WiFi scan reads after 5 s, while the main looper is busy
        assertEquals(lv.getCount(), lv.getAdapter().getCount());
        assertTrue(runUntil(3000, () -> row(lv, "IFISHING_A1") >= 0));
    }

    @Test
    public void leavingTheListEndsItsRefresh() throws Exception {
        MainActivity main = BleRig.launch();
        ActivityController<EquitmentmanagerActivity> mgr = BleRig.manager(main, 0);
        mgr.get().findViewById(R.id.btn_left).performClick();
        BleRig.back(mgr, main);
        // idle drains the pending main looper work; then more than a second of real time passes,
        // longer than one list refresh.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        // Message 1 on refreshHandler must no longer be queued once the manager has been left.
        assertFalse(mgr.get().refreshHandler.hasMessages(1));
    }

    @Test
    public void withoutBluetoothTheListCloses() throws Exception {
        MainActivity main = BleRig.launch();
        // Bluetooth support is switched off only after launch, so the main screen starts normally
        // and only the manager sees no Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        main.findViewById(R.id.blue_top).performClick();
        // Only create runs here; the assertion needs the activity to be finishing by the end of
        // create.
        ActivityController<EquitmentmanagerActivity> mgr = Robolectric.buildActivity(
                EquitmentmanagerActivity.class, shadowOf(main).getNextStartedActivity()).create();
        assertTrue(mgr.get().isFinishing());
        // Runs the work posted during create before the activity is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4)); // past the scan period
        mgr.destroy();
    }

    @Test
    public void tapConnectsEnablesNotifyAndWritesOpen() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        BleSonarDevice b = BleRig.device(B, "MF02");
        MainActivity main = BleRig.launch();
        ActivityController<EquitmentmanagerActivity> mgr = BleRig.manager(main, 2);
        ListView lv = list(mgr);
        // The tap must show the wait dialog at once, and it is the only connect made: B's log
        // stays empty.
        BleRig.tap(lv, row(lv, "01"));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(runUntil(8000, () -> MainActivity.isLink == 1 && !wait.isShowing()));
        // On a plain link the open command carries a 10 m range, compared with 15 m when the
        // bottom is at 13 m.
        assertTrue(runUntil(3000, () -> a.log().contains("cmd open range=10m flags=0x09 tail=0x05")));
        assertTrue(a.log().contains("CCCD notify on"));
        assertTrue(b.log().isEmpty());
        // The linked address is saved under linkaddress in the device preferences.
        assertEquals(A, main.getSharedPreferences("device", Context.MODE_PRIVATE).getString("linkaddress", null));
        // The row's link label changes only when the list refreshes, hence the wait.
        assertTrue(runUntil(1500, () -> str(R.string.islink).equals(
                ((TextView) lv.getChildAt(row(lv, "01")).findViewById(R.id.tv_link)).getText().toString())));
        mgr.get().findViewById(R.id.btn_left).performClick();
        BleRig.back(mgr, main);
        assertEquals(str(R.string.islink), text(main, R.id.tv_blue));
        // no WiFi open went out: it would have left its bit 5 in the command frame the BLE opens share
        assertFalse(a.log().toString(), a.log().toString().matches(".*flags=0x[23].*"));
    }

    @Test
    public void notificationsShowDepthTemperatureBattery() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        MainActivity main = BleRig.launch();
        BleRig.link(main, "01");
        // With nothing set on the device, the readings are expected to show as 6.0m, 18℃ and 80%.
        assertTrue(runUntil(10000, () -> text(main, R.id.tv_deep).equals("6.0m")
                && text(main, R.id.tv_temper).equals("18\u2103") && text(main, R.id.tv_battery).equals("80%")));
        a.setDepth(4.5);
        a.setTemperature(21);
        // New readings must replace the old ones on the main screen while the link stays up.
        assertTrue(runUntil(6000, () -> text(main, R.id.tv_deep).equals("4.5m") && text(main, R.id.tv_temper).equals("21\u2103")));
        png(main, "ble-main.png");
    }

    @Test
    public void deviceInfoShowsInFirmUpdate() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        // The five values passed to setInfo must appear in FirmUpdateActivity after the name and
        // address: model, serial number, firmware version, hardware version and maker.
        a.setInfo("FFQ1-SE", "SN0042", "2.1.0", "1.3", "Maker X");
        MainActivity main = BleRig.launch();
        BleRig.link(main, "01");
        ActivityController<EquitmentmanagerActivity> mgr = BleRig.manager(main, 1);
        BleRig.tap(list(mgr), 0);
        ActivityController<EquitmentsActivity> menu = BleRig.open(mgr.get(), EquitmentsActivity.class);
        menu.get().findViewById(R.id.tv_firmupdate).performClick();
        FirmUpdateActivity info = BleRig.open(menu.get(), FirmUpdateActivity.class).get();
        assertEquals("MF01 " + A + " FFQ1-SE SN0042 2.1.0 1.3 Maker X", text(info, R.id.tv_device_name) + " "
                + text(info, R.id.tv_id) + " " + text(info, R.id.tv_device_model) + " " + text(info, R.id.tv_product_sn) + " "
                + text(info, R.id.tv_firware_version) + " " + text(info, R.id.tv_hardware_version) + " " + text(info, R.id.tv_made_by));
    }

    @Test
    public void renameWritesNameAndListShowsIt() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        MainActivity main = BleRig.launch();
        BleRig.link(main, "01");
        ActivityController<EquitmentmanagerActivity> mgr = BleRig.manager(main, 1);
        BleRig.rename(mgr, "Boat");
        // The name is written padded with spaces to ten characters: Boat plus six spaces.
        assertTrue(a.log().toString(), runUntil(1000, () -> a.log().contains("rename 'Boat      '")));
        assertTrue(runUntil(1500, () -> row(list(mgr), "Boat") == 0));
    }

    @Test
    public void disconnectEndsLinkAndMainShowsIt() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        MainActivity main = BleRig.launch();
        BleRig.link(main, "01");
        ActivityController<EquitmentmanagerActivity> mgr = BleRig.manager(main, 1);
        BleRig.menu(mgr, R.id.tv_discontect);
        // A is already unlinked when menu returns, so the disconnect goes out during the click.
        assertFalse(a.isLinked());
        assertTrue(runUntil(1000, () -> MainActivity.isLink == 0));
        assertEquals(str(R.string.not_connectedDevice), text(mgr.get(), R.id.tv_connected_device));
        mgr.get().findViewById(R.id.btn_left).performClick();
        BleRig.back(mgr, main);
        assertEquals(str(R.string.notlink), text(main, R.id.tv_blue));
        // ---m is what the depth shows once there is no link.
        assertEquals("---m", text(main, R.id.tv_deep));
        assertFalse(runUntil(4500, () -> a.isLinked())); // a device let go is not auto-connected again
    }

    @Test
    public void watchdogDropsStalledLinkAndAutoConnectRelinks() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        BleSonarDevice b = BleRig.device(B, "MF02");
        MainActivity main = BleRig.launch();
        BleRig.link(main, "01");
        // Waiting for a reading first makes sure the link is live before it stalls.
        assertTrue(runUntil(6000, () -> text(main, R.id.tv_deep).equals("6.0m")));
        a.setInRange(false);
        // The device stops answering without any disconnect callback, so isLink can only fall to 0
        // through the app's own check on silent links.
        assertTrue(runUntil(6000, () -> MainActivity.isLink == 0));
        assertEquals(str(R.string.notlink), text(main, R.id.tv_blue));
        assertEquals("---m", text(main, R.id.tv_deep));
        a.setInRange(true);
        // Once A is back in range it is relinked without a tap, and B's empty log shows B was
        // never tried.
        assertTrue(runUntil(8000, () -> MainActivity.isLink == 1 && a.isLinked()));
        assertTrue(runUntil(6000, () -> text(main, R.id.tv_deep).equals("6.0m") && a.isOpen()));
        assertEquals(str(R.string.islink), text(main, R.id.tv_blue));
        assertTrue(b.log().isEmpty());
    }

    @Test
    public void linkDroppedOutOfRangeShowsAndRelinksWithOneRssiPoll() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        MainActivity main = BleRig.launch();
        BleRig.link(main, "01");
        // The app's GATT object is taken from the static manager, so the disconnect is delivered
        // through the same callback the app registered.
        BluetoothGatt gatt = BodyWeightManager.bluetoothLeManager.mBluetoothGatt;
        a.setInRange(false); // the phone's stack gives the silent link up: supervision timeout, status 8
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(runUntil(1000, () -> MainActivity.isLink == 0));
        assertEquals(str(R.string.notlink), text(main, R.id.tv_blue));
        a.setInRange(true);
        assertTrue(runUntil(8000, () -> MainActivity.isLink == 1 && a.isLinked()));
        AtomicInteger reports = new AtomicInteger(); // one per 4 RSSI reads, one read each 500 ms from 2 s on
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                reports.incrementAndGet();
            }
        }, new IntentFilter(MainActivity.BROADCAST_GET_RSSI));
        // The condition never holds, so this simply runs 8 s of looper time.
        runUntil(8000, () -> false);
        // In 8 s, reads every 500 ms from 2 s on give 12 reads and 3 reports; two polls running at
        // once would give about 6, more than the 4 allowed.
        assertTrue(reports + " RSSI reports", reports.get() <= 4);
    }

    @Test
    public void connectToDeviceOutOfRangeGivesUp() throws Exception {
        BleSonarDevice a = BleRig.device(A, "MF01");
        MainActivity main = BleRig.launch();
        ActivityController<EquitmentmanagerActivity> mgr = BleRig.manager(main, 1);
        // A is taken out of range before the tap, so the connect can never succeed.
        a.setInRange(false);
        BleRig.tap(list(mgr), 0);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The back button stays disabled while the connect is pending and is enabled again once
        // the attempt gives up.
        assertFalse(mgr.get().findViewById(R.id.btn_left).isEnabled());
        assertTrue(runUntil(14000, () -> !wait.isShowing())); // six 2-second tries
        assertTrue(mgr.get().findViewById(R.id.btn_left).isEnabled());
        assertEquals(0, MainActivity.isLink);
        // An empty log means no notify setup or command ever reached the device.
        assertTrue(a.log().isEmpty());
    }

    /**
     * Draws the decor view into an ARGB bitmap at its laid-out size and saves it as a PNG under
     * target/start, creating the folder first if needed.
     */
    static void png(android.app.Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
