/*
 * Tests AdActivity against a local server started with the FishingPointTest helpers. An ad url
 * passed in the intent is saved under "adpic" and its image fetched into the ImageLoader disk
 * cache; a later launcher start shows that image. It then moves on to MainActivity after a skip
 * tap or about five seconds. setUp clears the token and sets up the image loader again, and
 * tearDown removes the saved ad and stops the server.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.FishingPointTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.util.ImageUtils;
import com.pelvivex.minifisher.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The splash (AdActivity): an ad url is fetched for the next start, which shows it, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Started in setUp and stopped in tearDown.
     */
    server.AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // No signed-in user carries over between tests.
        MyUser.setToken(null);
        // A device has one Application per process; here each test has its own, so the image loader
        // (a process-wide singleton) is set up again for this one's cache.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .defaultDisplayImageOptions(ImageUtils.getFCImageOptions()).build());
    }

    @After
    public void tearDown() {
        MyUser.setToken(null);
        PreferenceUtils.remove("adpic");
        server.stop();
    }

    static Activity splash(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // setClass makes AdActivity the target whatever the intent held, and setup runs it through
        // to resumed.
        return Robolectric.buildActivity(AdActivity.class, intent.setClass(app, AdActivity.class)).setup().get();
    }

    @Test
    public void theAdOfOneStartIsShownAtTheNext() throws Exception {
        // Signing in and creating a point with a photo gives the ad url below an image to fetch
        // from the server.
        signIn(server, "13900000031");
        createPoint("广告点", 29.88, 121.55, "115", photo("ad.jpg"));
        String ad = "http://127.0.0.1:8081/cn/point/1_0.jpg";

        Activity first = splash(new Intent().putExtra("url", ad)); // nothing saved yet: straight on
        next(first, MainActivity.class);
        // The url is saved at once, ready for the next start.
        assertEquals(ad, PreferenceUtils.getString("adpic", null));
        idleUntil(() -> ImageLoader.getInstance().getDiskCache().get(ad).exists()); // fetched in the background
        assertTrue(server.log().contains("GET /cn/point/1_0.jpg"));
        assertTrue(ImageLoader.getInstance().getDiskCache().get(ad).exists());

        Activity second = splash(new Intent(Intent.ACTION_MAIN)); // from the launcher: the saved ad
        assertNotNull(((ImageView) second.findViewById(R.id.img_ad)).getDrawable());
        // settle runs the pending work; the ad must stay up, since no activity has started yet.
        settle();
        assertNull(shadowOf(second).getNextStartedActivity());
        second.findViewById(R.id.tv_jump).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // Wall-clock time: the loop settles for up to 8 s, and the main screen must come no sooner
        // than 4.5 s.
        long t = System.currentTimeMillis();
        Activity third = splash(new Intent(Intent.ACTION_MAIN)); // left alone: about five seconds
        while (shadowOf(third).peekNextStartedActivity() == null && System.currentTimeMillis() - t < 8000)
            settle();
        assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        assertTrue(System.currentTimeMillis() - t >= 4500);

        ActivityController<AdActivity> fourth = Robolectric.buildActivity(AdActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), AdActivity.class)).setup();
        // Back, then destroyed; 6.5 s is past the timeout, and still no main screen may start.
        fourth.get().onBackPressed(); // back while the ad shows: the app closes
        fourth.pause().stop().destroy();
        for (t = System.currentTimeMillis(); System.currentTimeMillis() - t < 6500; ) settle();
        assertNull(shadowOf(fourth.get()).getNextStartedActivity());
    }

    @Test
    public void aSlowAdServerDoesNotHoldUpTheStart() throws Exception {
        // A backlog of 1 on loopback and never accepted, so the fetch gets no answer; the first
        // start must still reach the main screen within 3 s.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // takes no request
            long t = System.currentTimeMillis();
            Activity first = splash(new Intent().putExtra("url", "http://127.0.0.1:" + slow.getLocalPort() + "/ad.jpg"));
            assertTrue(System.currentTimeMillis() - t < 3000);
            assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
