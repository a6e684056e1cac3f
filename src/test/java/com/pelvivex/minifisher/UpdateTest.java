package com.pelvivex.minifisher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.app.Instrumentation;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import com.pelvivex.minifisher.view.CustomDialog;

import server.UpdateServer;
import sonar.SonarDevice;

/** Firmware update from the app's start (update server on 8089, device stand-in on 8990); shake feedback. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final int IMAGE_LEN = 1000; // 6 packets of 197, the last one short
    private UpdateServer server;
    private SonarDevice dev;
    private Path dir;
    private int cutAt = -1; // the image's reply stops after this many bytes (-1: whole)

    @After
    public void tearDown() throws Exception {
        WifiRig.stop(dev);
        if (server != null) server.stop();
    }

    /** Serves firmware `version`, starts the device with `devArgs`, launches the app linked, waits for
     *  the image in the download folder, then the user leaves the screen and comes back (onStart checks). */
    private MainActivity startWith(String version, String... devArgs) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = Files.createTempDirectory("fw");
        byte[] img = new byte[IMAGE_LEN];
        new Random(8).nextBytes(img);
        Path image = Files.write(dir.resolve("FFS1_fw.bin"), img);
        Path xml = Files.write(dir.resolve("firmwareFFS1.xml"), ("<update><version>" + version
                + "</version><name>FFS1_fw.bin</name><path>http://127.0.0.1:8089/AppUpdate/FFS1_fw.bin</path><length>"
                + IMAGE_LEN + "</length></update>").getBytes());
        server = new UpdateServer(8089, xml, image).cutImageAt(cutAt);
        for (int i = 0; ; i++) {
            try {
                server.start();
                break;
            } catch (BindException e) {
                if (i > 100) throw e;
                Thread.sleep(200);
            }
        }
        dev = WifiRig.device(devArgs);
        MainActivity main = WifiRig.launchLinked();
        File got = new File(Environment.getExternalStorageDirectory(), "downloadImage/FFS1_fw.bin");
        assertTrue("image downloaded", WifiRig.runUntil(5000, () -> got.length() == IMAGE_LEN) || cutAt >= 0);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        return main;
    }

    private boolean devLogged(String s) {
        return dev.log().stream().anyMatch(l -> l.contains(s));
    }

    /** Newer firmware: offered, sent (a dropped packet is asked for again), the device's check succeeds. */
    @Test
    public void newerFirmwareIsSentAndSucceeds() throws Exception {
        startWith("1.0.1.0", "--update", "--fw", "1.0.0.1", "--drop-packet", "2");
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d.findViewById(R.id.firmupdata_text);
        ProgressBar bar = d.findViewById(R.id.firmupdata_progress);
        assertTrue(dev.log().toString(), WifiRig.runUntil(8000, () -> "更新完成！".equals(text.getText().toString())));
        assertEquals(120, bar.getProgress());
        assertTrue(devLogged("update packet 2 dropped"));
        assertTrue(devLogged("update check -> resend 2"));
        assertTrue(devLogged("-> success"));
    }

    /** A corrupted packet: the device's CRC check fails and the app shows its failure message. */
    @Test
    public void badCrcEndsInFailure() throws Exception {
        startWith("1.0.1.0", "--update", "--fw", "1.0.0.1", "--corrupt-packet", "5");
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.firmupdata_text);
        assertTrue(dev.log().toString(), WifiRig.runUntil(8000, () -> "更新失败！".equals(text.getText().toString())));
        assertTrue(devLogged("-> failure"));
    }

    /** The device already runs the downloaded version: nothing is offered or sent. */
    @Test
    public void sameVersionIsNotOffered() throws Exception {
        startWith("1.0.1.0", "--update", "--fw", "1.0.1.0");
        WifiRig.runUntil(500, () -> false);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomDialog));
        assertTrue(!devLogged("update header"));
    }

    /** Shake-to-feedback is registered while the main screen shows (a shake opens it), unregistered on pause. */
    @Test
    public void shakeFeedbackFollowsTheScreen() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        WifiRig.wifiLinked();
        Activity main = AppStartTest.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(1, shadowOf(sm).getListeners().size());
        for (float x : new float[] {0, 40}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 9.8f}).build());
            Thread.sleep(20);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    /** Versions are compared part by part: 1.0.1.0 is newer than 1.0.0.10. */
    @Test
    public void newerVersionWithShorterPartIsOffered() throws Exception {
        startWith("1.0.1.0", "--update", "--fw", "1.0.0.10");
        assertTrue(WifiRig.runUntil(3000, () -> devLogged("update header")));
    }

    /** The link is lost midway through the image: nothing is kept under its name, so no truncated image is sent. */
    @Test
    public void imageCutOffMidwayIsNotKept() throws Exception {
        cutAt = IMAGE_LEN / 2;
        startWith("1.0.1.0", "--update", "--fw", "1.0.0.1");
        WifiRig.runUntil(500, () -> false);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "downloadImage/FFS1_fw.bin").exists());
        assertFalse(devLogged("update header"));
    }

    /** The description fetched again by the same manager replaces the saved one and leaves the image as it was. */
    @Test
    public void descriptionFetchedAgainReplacesTheSavedOne() throws Exception {
        startWith("1.0.1.0", "--update", "--fw", "1.0.1.0");
        File saved = new File(Environment.getExternalStorageDirectory(), "downloadImage");
        byte[] img = Files.readAllBytes(new File(saved, "FFS1_fw.bin").toPath());
        Path xml = dir.resolve("firmwareFFS1.xml");
        Files.write(xml, new String(Files.readAllBytes(xml)).replace("1.0.1.0", "1.0.2.0").getBytes());
        MainActivity.mUpdateManager.downloadImage(1);
        File desc = new File(saved, "firmwareVersion.xml");
        assertTrue(WifiRig.runUntil(3000, () -> {
            try {
                return new String(Files.readAllBytes(desc.toPath())).contains("1.0.2.0");
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        assertArrayEquals(img, Files.readAllBytes(new File(saved, "FFS1_fw.bin").toPath()));
    }
}
