/*
 * Robolectric tests that drive MainActivity's recordings: a device is started through WifiRig or
 * BleRig, the test waits until files appear in rcvData on the shadowed external storage, then it
 * works the settings, history list, replay, delete, rename and share screens. The helpers act out
 * the activity lifecycle by hand. open() takes the intent the parent started, pauses the parent,
 * sets up the child and then stops the parent; back() hands the finished child's result to the
 * parent and brings it back. The dev, front and dir fields are shared between setUp, the helpers
 * and tearDown. Recording sizes are checked in 840-byte frames.
 */
package com.pelvivex.minifisher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvivex.minifisher.data.FishValue;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.setting.FilereplayActivity;
import com.pelvivex.minifisher.setting.FilesaveSettingActivity;
import com.pelvivex.minifisher.side.SettingActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sonar.SonarDevice;

/** Recordings from the app's start with the WiFi device stand-in: record, replay, delete, rename, share. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * The device built by start(); tearDown passes it to WifiRig.stop even in the BLE test, where
     * start() is never called.
     */
    private SonarDevice dev;
    /**
     * The activity in the foreground. tearDown pauses it only when it is a MainActivity, so open()
     * and back() must keep it current.
     */
    private Activity front;
    /**
     * The folder where recordings are expected to appear; recs() lists it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted before the directory is resolved, so app code that checks the
        // storage state sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "rcvData");
        // ValueAnalyse's thresholds as a fresh process has them: a BLE scan analysed earlier in this JVM leaves its own.
        String[] fresh = {"MINDEEPFILTER", "5", "MINDEEPFILTERTHRESHOLD", "50", "MINWAVEVALUE", "3", "MINWAVELENGTH", "3", "MINWATERLENGTH", "15"};
        // Walks the array as name/value pairs; at i = 0, for example, MINDEEPFILTER is set to 5.
        // setInt(null, …) needs static int fields, and a missing field name makes setUp throw.
        for (int i = 0; i < fresh.length; i += 2) {
            Field f = ValueAnalyse.class.getDeclaredField(fresh[i]);
            f.setAccessible(true);
            f.setInt(null, Integer.parseInt(fresh[i + 1]));
        }
    }

    @After
    public void tearDown() throws Exception {
        MainActivity.isRepaly = false;   // as the next process starts: no replay, no link
        MainActivity.isLink = 0;
        if (front instanceof MainActivity) InstrumentationRegistry.getInstrumentation().callActivityOnPause(front);   // ends its auto-connect timer
        // Both rigs are stopped after every test, whichever one the test used.
        WifiRig.stop(dev);
        BleRig.stop();
    }

    /**
     * Builds the device with the given arguments, launches MainActivity already linked to it, and
     * makes it the front activity.
     */
    private MainActivity start(String... device) throws Exception {
        dev = WifiRig.device(device);
        MainActivity m = WifiRig.launchLinked();
        front = m;
        return m;
    }

    /**
     * listFiles gives null while the folder does not exist yet, and that becomes an empty array.
     * The sort is by pathname, so index 0 is the first name in order, not necessarily the oldest
     * file.
     */
    private File[] recs() {
        File[] f = dir.listFiles();
        if (f == null) return new File[0];
        Arrays.sort(f);
        return f;
    }

    /** Runs until there are n recordings and the newest holds at least `frames` device frames. */
    private void recorded(int n, int frames) throws Exception {
        // For example, 3 frames need at least 2520 bytes. The product is a long, and the failure
        // message lists the files found within the 8 s limit.
        assertTrue("recordings " + Arrays.toString(recs()), WifiRig.runUntil(8000,
                () -> recs().length == n && newest().length() >= frames * 840L));
    }

    /**
     * Picks by lastModified; when two times are equal, the file earlier in name order is kept.
     * Returns null when the folder is empty.
     */
    private File newest() {
        File n = null;
        for (File f : recs()) if (n == null || f.lastModified() > n.lastModified()) n = f;
        return n;
    }

    /** rl_on closes the sonar; runs until the recording stops growing (the frames on their way are in). */
    private void close(MainActivity m) throws Exception {
        // last[0] holds the last length seen and last[1] the time it changed. Starting at -1 makes
        // the first sample count as a change. The wait ends once the length has held for over 500
        // ms; runUntil's result is not asserted.
        m.findViewById(R.id.rl_on).performClick();
        long[] last = {-1, 0};
        WifiRig.runUntil(5000, () -> {
            long l = newest().length(), now = System.currentTimeMillis();
            if (l != last[0]) {
                last[0] = l;
                last[1] = now;
            }
            return now - last[1] > 500;
        });
    }

    /** rl_on twice: closes the sonar, then opens it again (a new recording). */
    private void reopen(MainActivity m) throws Exception {
        m.findViewById(R.id.rl_on).performClick();
        // The condition is never true, so this only waits out 400 ms before the second click.
        WifiRig.runUntil(400, () -> false);
        m.findViewById(R.id.rl_on).performClick();
    }

    /** Launches the activity `from` started; `from` stops behind it as Android does. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // The intent must name the expected class. The parent is paused before the child's setup
        // and stopped after it, the order Android uses when one activity covers another.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(from);
        front = c.get();
        return c;
    }

    /** The finished child's result goes to the parent, which shows again. */
    private void back(ActivityController<? extends Activity> child, Activity parent) {
        // The child must have finished itself. Its result code and intent reach the parent through
        // receiveResult, and then the parent is restarted, started and resumed.
        assertTrue(child.get().isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(parent);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(parent);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(parent);
        front = parent;
    }

    private ListView history(MainActivity m) throws Exception {
        m.findViewById(R.id.rl_history).performClick();
        ListView lv = open(m, FilereplayActivity.class).get().findViewById(R.id.replaylist);
        // Waits up to 1 s until every adapter item has a row view; this wait is not asserted.
        WifiRig.runUntil(1000, () -> lv.getChildCount() == lv.getCount());
        return lv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String rows(ListView lv) {
        List<String> r = new ArrayList<>();
        // Collects the timeinfo text of each row on screen, in list order.
        for (int i = 0; i < lv.getChildCount(); i++) r.add(text(lv.getChildAt(i), R.id.timeinfo));
        return r.toString();
    }

    private static void longPress(ListView lv, int pos) {
        // Calls the listener directly, passing the row's position as its id as well.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
    }

    /** Long-press → rename → `name` in the dialog → sure (or cancel); gives the name the dialog offered. */
    private static String rename(ListView lv, int pos, String name, boolean sure) {
        longPress(lv, pos);
        // The latest dialog is the long-press menu; tv_rename_file opens the AlertDialog whose
        // pre-filled set_filename text is returned.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename_file).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText e = d.findViewById(R.id.set_filename);
        String offered = e.getText().toString();
        e.setText(name);
        d.getButton(sure ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the button before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }

    private MainActivity replay(ListView lv, int pos) {
        // Clicking replayimagearea starts MainActivity, and the history screen must finish.
        lv.getChildAt(pos).findViewById(R.id.replayimagearea).performClick();
        MainActivity m = open((Activity) lv.getContext(), MainActivity.class).get();
        assertTrue(((Activity) lv.getContext()).isFinishing());
        return m;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void recordsWhileAutoSaveIsOnAndCountShowsInSettings() throws Exception {
        MainActivity main = start("--depth", "6", "--temp", "18");
        recorded(1, 3);
        byte[] data = Files.readAllBytes(recs()[0].toPath());
        assertTrue(recs()[0].getName().startsWith("FFS1-"));
        // Each file holds whole 840-byte frames; bytes 820 and 839 both fall in the first frame.
        assertEquals(0, data.length % 840);
        assertEquals(0x55, data[820] & 0xff);   // each frame is the device's scan: its marker group,
        assertEquals(18, data[839]);            // with the device's temperature
        // Closing and reopening the sonar starts a second file.
        reopen(main);
        recorded(2, 3);

        main.findViewById(R.id.rl_setting).performClick();
        ActivityController<SettingActivity> set = open(main, SettingActivity.class);
        // The settings row shows how many files are in rcvData.
        assertEquals("2", text(set.get(), R.id.setting_file_replay_text_right));
        set.get().findViewById(R.id.setting_file_area).performClick();
        ActivityController<FilesaveSettingActivity> save = open(set.get(), FilesaveSettingActivity.class);
        ListView l = save.get().findViewById(R.id.list_common);
        // The first row of the list turns auto-save off, as the text checked after returning
        // shows.
        l.performItemClick(l.getChildAt(0), 0, 0);
        save.get().findViewById(R.id.btn_left).performClick();
        back(save, set.get());
        assertEquals(str(R.string.off), text(set.get(), R.id.setting_file_text_right));
        set.get().findViewById(R.id.btn_left).performClick();
        back(set, main);

        // Lengths are taken with auto-save off: the reopen below must neither add a file nor grow
        // either one.
        long[] before = {recs()[0].length(), recs()[1].length()};
        assertTrue(WifiRig.runUntil(5000, () -> MainActivity.isOpen));
        reopen(main);
        assertTrue(WifiRig.runUntil(5000, () -> MainActivity.isOpen));
        // A 1.5 s window in which frames would have been written had recording still been on.
        WifiRig.runUntil(1500, () -> false);
        assertEquals(2, recs().length);
        assertArrayEquals(before, new long[] {recs()[0].length(), recs()[1].length()});
    }

    @Test
    public void replayShowsTheFileOnTheMainScreenUntilRlOnEndsIt() throws Exception {
        // A fish at 3 m and frames every 50 ms; the recording needs 60 frames.
        MainActivity main = start("--depth", "6", "--temp", "18", "--fish", "3:m", "--interval", "50");
        recorded(1, 60);
        close(main);
        // The live device is changed, so 6.0m and 18℃ during replay can only come from the file.
        dev.setDepth(9);
        dev.setTemperature(21);
        main.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("deviceType", MainActivity.BLUETOOTHDEVICE).commit(); // the saved kind is the other one
        MainActivity play = replay(history(main), 0);

        assertTrue(WifiRig.runUntil(3000, () -> text(play, R.id.tv_deep).equals("6.0m")));
        assertEquals("18\u2103", text(play, R.id.tv_temper));
        assertTrue(WifiRig.runUntil(3000, () -> text(play, R.id.tv_text).equals(str(R.string.history_file_playback))));
        // The on-button background must be built from the stophistory drawable.
        assertEquals(R.drawable.stophistory, shadowOf(play.findViewById(R.id.iv_on).getBackground()).getCreatedFromResId());
        assertTrue("fish at 3 m", WifiRig.runUntil(3000, () -> {
            // Looks through a copy of the static fishGroup list for a fish within 0.5 m of 3 m.
            for (FishValue f : new ArrayList<>(ValueAnalyse.fishGroup)) if (Math.abs(f.fishDeep - 3) < 0.5) return true;
            return false;
        }));

        // rl_on ends the replay: the readings go back to dashes, isRepaly is cleared and the
        // not-open text shows.
        play.findViewById(R.id.rl_on).performClick();
        assertTrue(WifiRig.runUntil(2000, () -> text(play, R.id.tv_deep).equals("---m")));
        assertFalse(MainActivity.isRepaly);
        assertEquals("---\u2103", text(play, R.id.tv_temper));
        assertEquals(str(R.string.fishFinder_notOpen), text(play, R.id.tv_text));
    }

    @Test
    public void deletesTheCheckedFiles() throws Exception {
        MainActivity main = start();
        // Two recordings of at least two frames each.
        recorded(1, 2);
        reopen(main);
        recorded(2, 2);
        File[] two = recs();
        ListView lv = history(main);
        assertEquals(2, lv.getChildCount());
        lv.getChildAt(1).findViewById(R.id.fileimage).performClick();   // the older one
        ((Activity) lv.getContext()).findViewById(R.id.delete_image).performClick();
        // Confirms the delete dialog for the checked row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WifiRig.runUntil(300, () -> false);
        assertFalse(two[0].exists());
        assertTrue(two[1].exists());
        // Rows show file names without their first five characters, the FFS1- prefix.
        assertEquals("[" + two[1].getName().substring(5) + "]", rows(lv));
    }

    @Test
    public void renamesOnLongPress() throws Exception {
        MainActivity main = start();
        recorded(1, 2);
        close(main);
        File f = recs()[0];
        ListView lv = history(main);
        // The offered name is the file name without its 5-character prefix and its 4-character
        // extension. " lake " is saved trimmed as FFS1-lake.txt, and its row drops the prefix.
        assertEquals(f.getName().substring(5, f.getName().length() - 4), rename(lv, 0, " lake ", true));
        assertEquals("[FFS1-lake.txt]", Arrays.toString(dir.list()));
        assertEquals("[lake.txt]", rows(lv));
    }

    @Test
    public void renameCancelKeepsTheNameAndABlankNameKeepsOnlyThePrefix() throws Exception {
        MainActivity main = start();
        recorded(1, 2);
        close(main);
        String was = recs()[0].getName();
        ListView lv = history(main);
        // Cancel leaves the file as it was. Two spaces then trim to nothing, which leaves just the
        // prefix and the extension.
        rename(lv, 0, "lake", false);
        assertEquals("[" + was + "]", Arrays.toString(dir.list()));
        rename(lv, 0, "  ", true);
        assertEquals("[FFS1-.txt]", Arrays.toString(dir.list()));
        assertEquals("[.txt]", rows(lv));
    }

    @Test
    public void shareSendsTheFileToAWeChatChatAndSaysWhatTheSdkReports() throws Exception {
        MainActivity main = start();
        recorded(1, 2);
        close(main);
        File f = recs()[0];
        ListView lv = history(main);
        longPress(lv, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send_file).performClick();

        // What the app passed to the SDK, as the SDK hands it to WeChat (which is not on this phone).
        Intent toWx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The SDK's intent targets the com.tencent.mm package; the request is rebuilt from its
        // extras to check scene, title, path and bytes.
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWx.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(f.getName(), req.message.title);
        WXFileObject file = (WXFileObject) req.message.mediaObject;
        assertEquals(f.getPath(), file.filePath);
        assertArrayEquals(Files.readAllBytes(f.toPath()), file.fileData);
        // The toast the app shows for what the SDK reports.
        assertEquals(str(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondReplayReplacesTheFirstAndEndsAtItsFilesEnd() throws Exception {
        MainActivity main = start("--depth", "6", "--interval", "20");
        // The first file holds 150 frames at depth 6, at 20 ms intervals; the second holds 60
        // frames at depth 9.
        recorded(1, 150);
        dev.setDepth(9);
        reopen(main);
        recorded(2, 60);
        close(main);
        ListView lv = history(main);
        // The row order may differ from the name order, so the depth-9 row is found by matching
        // the name of recs()[1] against the first row.
        int nine = rows(lv).startsWith("[" + recs()[1].getName().substring(5)) ? 0 : 1;
        MainActivity first = replay(lv, 1 - nine);
        assertTrue(WifiRig.runUntil(3000, () -> text(first, R.id.tv_deep).equals("6.0m")));

        // History is opened from the first replay while it is still playing.
        MainActivity second = replay(history(first), nine);   // while the first still plays
        assertTrue(WifiRig.runUntil(3000, () -> text(second, R.id.tv_deep).equals("9.0m")));
        List<String> seen = new ArrayList<>();
        // seen.add always returns true, so the wait ends only when the replay is over; every depth
        // shown along the way is kept.
        assertTrue(WifiRig.runUntil(15000, () -> seen.add(text(second, R.id.tv_deep)) && !MainActivity.isRepaly));
        // If 6.0m never shows, the first replay never took the screen back after being replaced.
        assertFalse(seen.toString(), seen.contains("6.0m"));
        // Once its file ends, the second replay resets the depth to dashes.
        assertTrue(WifiRig.runUntil(1000, () -> text(second, R.id.tv_deep).equals("---m")));
    }

    @Test
    public void autoSaveLeftOffWithBackAlsoStopsTheBleRecorder() throws Exception {
        // A BLE device given by address and name.
        BleRig.device("00:11:22:33:44:01", "MF01");
        MainActivity main = BleRig.launch();
        main.findViewById(R.id.rl_setting).performClick();
        ActivityController<SettingActivity> set = open(main, SettingActivity.class);
        set.get().findViewById(R.id.setting_file_area).performClick();
        ActivityController<FilesaveSettingActivity> save = open(set.get(), FilesaveSettingActivity.class);
        ListView l = save.get().findViewById(R.id.list_common);
        // Turns auto-save off, then leaves with back instead of btn_left.
        l.performItemClick(l.getChildAt(0), 0, 0);
        save.get().onBackPressed();
        back(save, set.get());
        set.get().findViewById(R.id.btn_left).performClick();
        back(set, main);
        // Links the BLE device; the 6.0m reading shows that frames are arriving.
        BleRig.link(main, "01");
        assertTrue(WifiRig.runUntil(5000, () -> text(main, R.id.tv_deep).equals("6.0m")));
        WifiRig.runUntil(1000, () -> false);
        // Every file in rcvData must be empty; with no files the loop checks nothing.
        for (File f : recs()) assertEquals(f.getName(), 0, f.length());
    }
}
