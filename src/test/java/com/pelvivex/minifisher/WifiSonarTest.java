package com.pelvivex.minifisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvivex.minifisher.data.FishValue;
import com.pelvivex.minifisher.data.ValueAnalyse;
import com.pelvivex.minifisher.file.FileService;
import com.pelvivex.minifisher.view.MysurfaceView;
import com.pelvivex.minifisher.view.ProDrawView;
import com.pelvivex.minifisher.view.SurfaceCurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import sonar.SonarDevice;

/** The WiFi sonar from the app's start, with the device stand-in on 127.0.0.1:8990. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WifiRig.BitmapSurface.class)
public class WifiSonarTest {
    /**
     * Set by each test; it stays null if the test fails before starting a device, and WifiRig.stop
     * skips a null device.
     */
    private SonarDevice dev;

    @After
    public void tearDown() throws Exception {
        // Runs even after a failed test, so the UDP receive thread on 8989 and the auto-connect
        // timer cannot carry over and send to the next test's device.
        WifiRig.stop(dev);
    }

    /**
     * Throws NullPointerException when the id is not in the activity's layout, because
     * findViewById then returns null.
     */
    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first and pre-order: v itself wins, then children in index order, so with several
     * matches the first one in that order is returned; null means none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The screen as the phone composes it: the window, and the surface below the top bar. */
    static void png(View root, View bar, View sv, Bitmap surface, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(b);
        root.draw(c);
        int[] at = new int[2];
        // The bar's parent is used, so the clip below starts under the whole top bar row and not
        // only under the label.
        bar = (View) bar.getParent();
        bar.getLocationInWindow(at);
        // Only the area below the top bar accepts the surface, so the surface never covers the
        // bar: a bar row at y 0 that is 120 px high gets the surface from y 120 down.
        c.clipRect(0, at[1] + bar.getHeight(), b.getWidth(), b.getHeight());
        sv.getLocationInWindow(at);
        c.drawBitmap(surface, at[0], at[1], null);
        // Relative to the working directory; mkdirs creates target/wifi on the first call.
        File f = new File("target/wifi/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A hidden tv_text counts as no message, which is why the test at 296 can wait for an empty
     * status.
     */
    static String status(MainActivity a) {
        TextView t = a.findViewById(R.id.tv_text);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /**
     * Substring match against every line, so "freq=low" matches inside a longer command line.
     */
    static boolean logged(SonarDevice d, String part) {
        for (String l : d.log()) if (l.contains(part)) return true;
        return false;
    }

    @Test
    public void linksAndOpensOverWifi() throws Exception {
        dev = WifiRig.device();
        MainActivity main = WifiRig.launchLinked();
        assertEquals(main.getString(R.string.islink), text(main, R.id.tv_blue));
        assertTrue(WifiRig.runUntil(5000, () -> MainActivity.isOpen && dev.isOpen()));
        // The first open command carries the 10 m range.
        assertTrue(logged(dev, "cmd open range=10m"));
    }

    @Test
    public void startStopReachesDevice() throws Exception {
        dev = WifiRig.device();
        MainActivity main = WifiRig.launchLinked();
        assertTrue(WifiRig.runUntil(5000, () -> MainActivity.isOpen));
        // The first click closes the sonar; the status text changes at once, while the device sees
        // the close only after a later command.
        main.findViewById(R.id.rl_on).performClick();
        assertEquals(main.getString(R.string.fishFinder_notOpen), status(main));
        assertTrue(WifiRig.runUntil(3000, () -> !dev.isOpen()));
        main.findViewById(R.id.rl_on).performClick();
        assertEquals(main.getString(R.string.dectecting), status(main));
        assertTrue(WifiRig.runUntil(3000, () -> dev.isOpen()));
        assertTrue(WifiRig.runUntil(3000, () -> status(main).isEmpty()));
    }

    @Test
    public void depthTemperatureBatteryShow() throws Exception {
        dev = WifiRig.device("--depth", "6", "--temp", "18", "--battery", "80");
        MainActivity main = WifiRig.launchLinked();
        assertTrue(WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("6.0m")));
        assertEquals("18\u2103", text(main, R.id.tv_temper));
        assertEquals("80%", text(main, R.id.tv_battery));
        dev.setDepth(8);
        dev.setTemperature(21);
        assertTrue(WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("8.0m")));
        assertEquals("21\u2103", text(main, R.id.tv_temper));
        dev.setTemperature(60); // the code does not show 60 or more
        // A condition that never holds just runs the looper and real threads for the full span;
        // the result is ignored.
        WifiRig.runUntil(1500, () -> false);
        assertEquals("21\u2103", text(main, R.id.tv_temper));
    }

    @Test
    public void feetAndFahrenheitWithUnit1() throws Exception {
        // Written before launch so the app reads unit 1 when it starts.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putInt("unitID", 1).commit();
        dev = WifiRig.device("--depth", "6", "--temp", "18");
        MainActivity main = WifiRig.launchLinked();
        // 6 m shows as 19.68 ft (about 3.28 ft per metre) and 18 °C as 64.4 °F (18 × 1.8 + 32).
        assertTrue(WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("19.68ft")));
        assertEquals("64.4\u00B0F", text(main, R.id.tv_temper));
    }

    @Test
    public void shallowOutOfWaterAndChargingShow() throws Exception {
        dev = WifiRig.device("--depth", "0.5");
        MainActivity main = WifiRig.launchLinked();
        // A 0.5 m bottom must both show as depth and raise the shallow-water status.
        assertTrue(WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("0.5m")
                && status(main).equals(main.getString(R.string.shallow_deep))));
        dev.setOutOfWater(true);
        assertTrue(WifiRig.runUntil(4000, () -> status(main).equals(main.getString(R.string.outofwater))));
        dev.setCharging(true);
        assertTrue(WifiRig.runUntil(4000, () -> text(main, R.id.tv_electricity).equals(main.getString(R.string.charge))));
    }

    @Test
    public void fishShowsAndAlarmSounds() throws Exception {
        dev = WifiRig.device("--depth", "6", "--fish", "3:m");
        MainActivity main = WifiRig.launchLinked();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Starting silent makes the later switch to normal ringing visible as a sign that the
        // alarm ran.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        MysurfaceView simple = find(main.getWindow().getDecorView(), MysurfaceView.class);
        // The surface is given before any fish arrive, so the drawing thread has a bitmap to draw
        // them into.
        Bitmap surface = WifiRig.surface(simple);
        assertTrue(WifiRig.runUntil(8000, () -> fishAt(3.0f)));
        assertTrue(warned());
        // playSound ran
        assertTrue(WifiRig.runUntil(1000, () -> audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL));
        // One more second of frames so the picture saved next shows the fish drawn.
        WifiRig.runUntil(1000, () -> false);
        png(main.getWindow().getDecorView(), main.findViewById(R.id.tv_blue), simple, surface, "fish");

        // With the alert off, the earlier broadcasts and fish are cleared, so the fish seen again
        // at 3 m comes from new frames and any warning found would be a new one.
        main.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("fishAlert", false).commit();
        shadowOf(main.getApplication()).clearBroadcastIntents();
        ValueAnalyse.fishGroup.clear();
        assertTrue(WifiRig.runUntil(5000, () -> fishAt(3.0f)));
        assertFalse(warned());
    }

    @Test
    public void severalFishAreAllReported() throws Exception {
        dev = WifiRig.device("--depth", "8", "--fish", "2:m,3.5:m,5:m");
        WifiRig.launchLinked();
        // The failure message lists the depths that were found.
        assertTrue(fishes(), WifiRig.runUntil(8000, () -> fishAt(2.0f) && fishAt(3.5f) && fishAt(5.0f)));
    }

    static boolean fishAt(float m) {
        // A copy is iterated because the app's threads change fishGroup meanwhile; == on float
        // needs the depth exactly as the device reports it.
        for (FishValue f : new java.util.ArrayList<>(ValueAnalyse.fishGroup)) if (f.fishDeep == m) return true;
        return false;
    }

    static String fishes() {
        StringBuilder b = new StringBuilder();
        for (FishValue f : new java.util.ArrayList<>(ValueAnalyse.fishGroup)) b.append(f.fishDeep).append(' ');
        return b.toString();
    }

    static boolean warned() {
        // Only broadcasts with this action count; the list holds every broadcast since the last
        // clear.
        for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("minifisher.getwarninfo".equals(i.getAction())) return true;
        return false;
    }

    @Test
    public void viewsSwitchAndEachIsFed() throws Exception {
        dev = WifiRig.device("--depth", "6", "--fish", "3:m");
        MainActivity main = WifiRig.launchLinked();
        View root = main.getWindow().getDecorView();
        // Each tab click switches viewpagerNum (1 curve, 2 pro, 0 simple) after half a second of
        // looper time.
        main.findViewById(R.id.check_ice_view).performClick();
        WifiRig.runUntil(500, () -> false);
        assertEquals(1, MainActivity.viewpagerNum);
        SurfaceCurfaceView curve = find(root, SurfaceCurfaceView.class);
        assertFed(curve, root, "curve");
        main.findViewById(R.id.check_pro_view).performClick();
        WifiRig.runUntil(500, () -> false);
        assertEquals(2, MainActivity.viewpagerNum);
        // Each view gets its bitmap surface only once it is shown, in assertFed.
        Bitmap pro = assertFed(find(root, ProDrawView.class), root, "pro");
        // the newest column: water above the bottom in water colour, not the dark of a weak bottom
        assertTrue(Integer.toHexString(pro.getPixel(pro.getWidth() - 3, pro.getHeight() / 4)),
                pro.getPixel(pro.getWidth() - 3, pro.getHeight() / 4) != 0xFF2E2E2E);
        main.findViewById(R.id.check_simple_view).performClick();
        WifiRig.runUntil(500, () -> false);
        assertEquals(0, MainActivity.viewpagerNum);
        assertFed(find(root, MysurfaceView.class), root, "simple");
    }

    /** The view draws what the frames bring: its surface keeps changing after it is created. */
    static Bitmap assertFed(SurfaceView v, View root, String name) throws Exception {
        // The 300 ms let a first picture be drawn before the copy is taken; if later frames draw
        // nothing new, sameAs stays true and the assertion fails with the view's name.
        Bitmap surface = WifiRig.surface(v);
        WifiRig.runUntil(300, () -> false);
        Bitmap first = surface.copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(name, WifiRig.runUntil(5000, () -> !surface.sameAs(first)));
        png(root, root.findViewById(R.id.tv_blue), v, surface, name);
        return surface;
    }

    /** Links the stand-in (bottom at 6 m) and shows the pro view. */
    private ProDrawView proView() throws Exception {
        dev = WifiRig.device("--depth", "6");
        MainActivity main = WifiRig.launchLinked();
        main.findViewById(R.id.check_pro_view).performClick();
        // Half a second of looper time lets the tab switch take effect before the view is looked
        // up.
        WifiRig.runUntil(500, () -> false);
        return find(main.getWindow().getDecorView(), ProDrawView.class);
    }

    /** The pro view, fed a sample each 150 ms: it scrolls one step each 100 ms after the newest one. */
    @Test
    public void proViewScrollsAtOneStepPerTick() throws Exception {
        ProDrawView pro = proView();
        WifiRig.surface(pro);
        WifiRig.BitmapHolder h = ((WifiRig.BitmapSurface) org.robolectric.shadow.api.Shadow.extract(pro)).holder;
        // Two seconds of warm-up are left out of the count.
        WifiRig.runUntil(2000, () -> false);
        int from = h.locks;
        WifiRig.runUntil(3000, () -> false);
        // Each draw locks the canvas once, so one draw per 100 ms gives 30 locks in 3 s; 45 is the
        // upper bound accepted.
        assertTrue("draws in 3 s: " + (h.locks - from), h.locks - from <= 45);
    }

    /** In landscape the pro image starts under the top bar's 40 dp, where its scale starts. */
    @Test
    @Config(qualifiers = MainScreenTest.LAND)
    public void proViewInLandscapeSitsUnderItsScale() throws Exception {
        ProDrawView pro = proView();
        Bitmap b = WifiRig.surface(pro);
        // A point 3 px left of SIZE_80 from the right edge and 5 px below SIZE_40 from the top.
        int x = pro.getWidth() - com.pelvivex.minifisher.util.DensityUtil.SIZE_80 - 3;
        int y = com.pelvivex.minifisher.util.DensityUtil.SIZE_40 + 5;
        // A new ARGB_8888 bitmap starts with every pixel 0, so any non-zero pixel there means the
        // view drew at that point.
        assertTrue(WifiRig.runUntil(5000, () -> b.getPixel(x, y) != 0));
    }

    @Test
    public void frequencyRangeAndAutoRangeReachDevice() throws Exception {
        dev = WifiRig.device("--depth", "9");
        MainActivity main = WifiRig.launchLinked();
        // the bottom at 9 m of the 10 m range: auto-range asks for 15 m
        assertTrue(WifiRig.runUntil(8000, () -> logged(dev, "cmd open range=15m")));
        // Frequency buttons and the scale bar each send a command whose text the device logs.
        main.findViewById(R.id.low_frequency).performClick();
        assertTrue(WifiRig.runUntil(3000, () -> logged(dev, "freq=low")));
        main.findViewById(R.id.double_frequency).performClick();
        assertTrue(WifiRig.runUntil(3000, () -> logged(dev, "freq=high")));
        SeekBar bar = main.findViewById(R.id.seekbar_scale);
        bar.setProgress(4);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // as a release would call it; progress 4 gives 20 m and 0 gives auto.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(WifiRig.runUntil(3000, () -> logged(dev, "range=20m")));
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(WifiRig.runUntil(3000, () -> logged(dev, "range=auto")));
    }

    @Test
    public void framesAreRecordedWithAutoSave() throws Exception {
        dev = WifiRig.device("--depth", "6");
        WifiRig.launchLinked();
        // At least three whole 840-byte frames written by the automatic save.
        assertTrue(WifiRig.runUntil(5000, () -> FileService.realFile.length() >= 3 * 840));
        assertTrue(FileService.realFile.getName().startsWith("FFS1-"));
        // A length divisible by 840 means only whole frames were written.
        assertEquals(0, FileService.realFile.length() % 840);
    }

    @Test
    public void restartedUdpStillReceives() throws Exception {
        dev = WifiRig.device("--depth", "6");
        MainActivity main = WifiRig.launchLinked();
        assertTrue(WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("6.0m")));
        // Receiving must keep working after a second start on the same manager, shown by the new
        // depth reaching the screen.
        MainActivity.udpManager.startUdp(); // as the device screen does after a WiFi timeout
        dev.setDepth(8);
        assertTrue(WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("8.0m")));
    }

    @Test
    public void noBottomInRangeRaisesRange() throws Exception {
        // A 30 m bottom lies beyond the 10 m range; the log is the failure message.
        dev = WifiRig.device("--depth", "30");
        WifiRig.launchLinked();
        assertTrue(dev.log().toString(), WifiRig.runUntil(8000, () -> logged(dev, "cmd open range=15m")));
    }

    /** A recording of 840-byte frames (10 m, 65.9 kHz, 115 kHz, 28 cycles) for the stand-in to send
     *  round; a null scan is a frame that lost its marker group. */
    static String recording(int[]... scans) throws Exception {
        // Each frame is 840 bytes: a 20-byte header, 800 samples and a 20-byte trailer.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(scans.length * 840).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int f = 0; f < scans.length; f++) {
            // Five little-endian ints: 10, 659, 115, 28, then the frame number counted from 1.
            b.putInt(10).putInt(659).putInt(115).putInt(28).putInt(f + 1);
            // A null scan writes 1 in place of every sample.
            for (int i = 0; i < 800; i++) b.put((byte) (scans[f] == null ? 1 : scans[f][i]));
            // The trailer is ten 0x55 bytes, zeros, and 80 and 18 in its last two bytes; a null
            // scan writes 1 there too, so it has no 0x55 group.
            for (int i = 0; i < 20; i++) b.put((byte) (scans[f] == null ? 1 : i < 10 ? 0x55 : i == 18 ? 80 : i == 19 ? 18 : 0));
        }
        // Deleted when the JVM exits; the path is passed to --replay.
        File rec = File.createTempFile("scans", ".bin");
        rec.deleteOnExit();
        java.nio.file.Files.write(rec.toPath(), b.array());
        return rec.getPath();
    }

    /** A scan with the bottom at this sample and a narrow spike (100, then 30 x4) at each given sample. */
    static int[] scan(int bottom, int... spikes) {
        // Every sample starts at 1; the bottom is 40 samples of 150 from the given index, so the
        // bottom must be at most 760 and each spike at most 795 or fill throws.
        int[] s = new int[800];
        java.util.Arrays.fill(s, 1);
        java.util.Arrays.fill(s, bottom, bottom + 40, 150);
        for (int k : spikes) {
            s[k] = 100;
            // scan(600, 100, 200) gives 150 at 600 to 639, 100 at 100 and 200, and 30 at 101 to
            // 104 and 201 to 204.
            java.util.Arrays.fill(s, k + 1, k + 5, 30);
        }
        return s;
    }

    @Test
    public void scanPast1000SamplesDoesNotStopAnalysis() throws Exception {
        // 20 scans with the bottom at 5.1 m, a frame that lost its marker (its 820 samples run into
        // the next scan: 1620 > 1000), 20 scans with the bottom at 7.6 m
        int[][] scans = new int[41][];
        // Frames 0 to 19 have the bottom at sample 400, frame 20 is null, frames 21 to 40 at
        // sample 600.
        for (int f = 0; f < 41; f++) scans[f] = f < 20 ? scan(400) : f > 20 ? scan(600) : null;
        dev = WifiRig.device("--replay", recording(scans), "--interval", "60");
        MainActivity main = WifiRig.launchLinked();
        // The depth shown so far is the failure message; sample 400 shows as 5.1 m and 600 as 7.6
        // m.
        assertTrue(text(main, R.id.tv_deep), WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("5.1m")));
        assertTrue(text(main, R.id.tv_deep), WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("7.6m")));
    }

    @Test
    public void narrowSpikesAreNotFish() throws Exception {
        dev = WifiRig.device("--replay", recording(scan(600, 100, 200)), "--interval", "60");
        MainActivity main = WifiRig.launchLinked();
        assertTrue(WifiRig.runUntil(8000, () -> text(main, R.id.tv_deep).equals("7.6m")));
        // Three more seconds let the analysis go over many replayed frames before the fish group
        // is checked empty.
        WifiRig.runUntil(3000, () -> false);
        assertEquals("", fishes());
    }
}
