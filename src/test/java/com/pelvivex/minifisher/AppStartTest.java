/*
 * Starts the app from its launcher intent under Robolectric with native graphics, checks that the
 * screen it settles on is MainActivity with its pager view present, and saves a PNG of that
 * screen. The test sets a 360x640 dp screen in the orientation named by the start.orientation
 * property and hands the launcher intent to launch(). launch() builds each activity in turn,
 * pausing and stopping the one before it, and polls the main looper until the current activity
 * starts another. It returns the last activity, the one that started nothing.
 */
package com.pelvivex.minifisher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the launcher's activity is launched as Android would, each activity it starts is
 * launched in turn, the main looper runs a few seconds, and a PNG of the screen is written to
 * target/start/main-(port|land).png. -Dstart.orientation=land starts in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        // Any value other than port goes straight into the qualifier string, so it must be an
        // orientation qualifier Robolectric accepts, such as land; the same word also names the
        // PNG.
        String orientation = System.getProperty("start.orientation", "port");
        // Qualifiers are set before any activity is built, so the first layout inflation already
        // sees the width, height and orientation.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-" + orientation);
        Activity showing = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The message names the activity that ended the chain, so a failure shows which screen the
        // launch stopped on.
        assertTrue("showing " + showing, showing instanceof MainActivity);
        // MainActivity.isLand is read only after the launch, so the id checked matches the layout
        // the activity chose for this orientation.
        assertNotNull(showing.findViewById(MainActivity.isLand ? R.id.mainviewpager_land : R.id.mainviewpager_port));

        View root = showing.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view that never got a layout pass
        // would be 0 by 0, and createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/main-" + orientation + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + showing.getClass().getName() + ", screen: " + png.getAbsolutePath());
    }

    /** Launches the intent's activity, runs the looper, and follows each activity it starts. */
    static Activity launch(Intent intent) throws Exception {
        // previous holds the controller of the activity that sent the current intent, so that
        // activity can be paused before its successor is set up and stopped after it, the order
        // Android uses.
        ActivityController<? extends Activity> previous = null;
        Activity activity = null;
        while (intent != null) {
            if (previous != null) {
                previous.pause();
            }
            // The followed intent must name its component explicitly, because the class is loaded
            // by that name.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (previous != null) {
                previous.stop();
                // Only an activity that called finish is destroyed; any other stays stopped, as it
                // would in a back stack.
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            previous = controller;
            activity = controller.get();
            // Each round advances 200 ms of looper time and sleeps 200 ms of real time, for at
            // most 30 rounds, about 6 s of each. The real sleep gives other threads time to post
            // their work. For example, a screen that starts the next one after 3 s is caught in
            // about the 15th round.
            for (int i = 0; i < 30 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(200);
            }
            // getNextStartedActivity also removes the intent it returns; when it returns null the
            // loop ends and the current activity is the result.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }
}
