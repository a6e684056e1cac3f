package com.pelvivex.minifisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvivex.minifisher.side.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app from its launcher to the main screen, its settings item, and each setting screen. */
final class SettingsRig {
    private SettingsRig() {
    }

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Launches the launcher activity and the main screen it hands on to. */
    static ActivityController<MainActivity> start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity ad = Robolectric.buildActivity(AdActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(ad).getNextStartedActivity()).setup();
        started.add(main);
        return main;
    }

    /** After a test: main screens still showing leave the screen (their timers stop), and the
     *  app's UDP thread ends. Not destroyed: MainActivity.onDestroy ends the process. */
    static void stop() throws Exception {
        for (ActivityController<MainActivity> main : started) {
            if (main.get().isResumed()) main.pause().stop();
        }
        started.clear();
        WifiRig.stop(null);
    }

    /** Taps the main screen's settings item; the main screen stops as Settings covers it. */
    static SettingActivity settings(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.rl_setting).performClick();
        main.pause().stop();
        return (SettingActivity) next(main.get());
    }

    /** Leaves Settings by its back button; the main screen shows again. */
    static MainActivity close(SettingActivity settings, ActivityController<MainActivity> main) {
        settings.findViewById(R.id.btn_left).performClick();
        return main.restart().resume().get();
    }

    /** Taps a row of the screen and launches the activity it starts. */
    static Activity open(Activity from, int rowId) {
        from.findViewById(rowId).performClick();
        return next(from);
    }

    static Activity next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                    .asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves a setting screen by its header's back button and hands its result to Settings. */
    static void leave(Activity settings, Activity screen) {
        screen.findViewById(R.id.btn_left).performClick();
        result(settings, screen);
    }

    /** Hands the finished screen's result to the activity that started it. */
    static void result(Activity settings, Activity screen) {
        shadowOf(settings).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps a row of a list screen. */
    static void pick(Activity screen, int position) {
        ListView l = screen.findViewById(R.id.list_common);
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }

    /** Drags a seek-bar screen's bar to the value and lets go. */
    static void slide(Activity screen, int progress) {
        SeekBar bar = screen.findViewById(R.id.seekbar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
