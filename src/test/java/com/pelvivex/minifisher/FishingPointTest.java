/*
 * Runs the fishing points screen end to end under Robolectric against a local app server on port
 * 8081, and supplies the static helpers CityChoiceTest imports. Tests seed data by signing in and
 * sending points through CreateFishingPointTask, clear the token, then go from launcher through
 * MainActivity to FishingPointActivity and read its list through rows. Waiting is by polling:
 * idleUntil advances the main looper in 50 ms steps while real threads run, and awaitList counts
 * GetFishingPointList lines in the server log to know a reply arrived. CityGeocoder shadows
 * Geocoder so every position resolves to 宁波, which ties the app's city to whatever locate reports.
 */
package com.pelvivex.minifisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.pelvivex.minifisher.fishing.FishingPointActivity;
import com.pelvivex.minifisher.http.ApiHttpClient;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.task.CreateFishingPointTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Fishing points from the app's start, with the server stand-in and a position in 宁波 (city 115). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FishingPointTest.CityGeocoder.class)
public class FishingPointTest {

    /** The device's geocoder: every position lies in 宁波. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("宁波");
            return Arrays.asList(a);
        }
    }

    server.AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        MyUser.setToken(null);
        locate(29.87, 121.55);
    }

    @After
    public void tearDown() {
        MyUser.setToken(null);
        server.stop();
    }

    // ---------------------------------------------------------------- helpers (the other area tests use them)

    /** The app's server on 8081; while another run holds the port, waits for it. */
    static server.AppServer startServer() throws Exception {
        ApiHttpClient.init(); // a new request queue: an earlier test's undelivered reply holds back its URL in the old one
        // Retries every 500 ms while the port is bound, e.g. by a previous test's server still
        // closing or another run; after 601 attempts, about five minutes of sleeping, the
        // BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                // start returns the running server, which is what this helper hands back.
                return new server.AppServer(8081, null, null).start();
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    /**
     * Polls at most 200 times: each round advances the main looper's clock 50 ms and sleeps 20 ms
     * of real time so HTTP and task threads can post their results. It returns without failing if
     * the condition never holds, leaving the callers' asserts to report it; the last idle runs
     * whatever those threads posted.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the looper and the app's threads run a moment. */
    static void settle() throws InterruptedException {
        // Ten unconditional rounds, about 300 ms of real time and 500 ms of looper time, for work
        // still to be applied after a reply is logged.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    static String post(String path, String body) throws Exception {
        // The body is sent as given, with no URL encoding; reading the input stream sends the
        // request, and an error status makes it throw.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8081/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A user registered on the server, signed in as the account screens leave it (its token stored). */
    static String signIn(server.AppServer s, String phone) throws Exception {
        // lastCode returns the code the server issued for the request above, so these two calls
        // must run in this order.
        post("UMS/UM/CreateVCodeByMobile", "MobilePhone=" + phone + "&validateType=1");
        String reply = post("UMS/UM/ReigsterByMobile", "MobilePhone=" + phone + "&Password=e14fcd72fc01736928c70c08a0328de5&LoginType=&VCode=" + s.lastCode());
        // The token is cut out of the JSON reply by regex; a reply without a Token field comes
        // back unchanged from replaceAll and is stored whole as the token.
        String token = reply.replaceAll(".*\"Token\":\"([^\"]+)\".*", "$1");
        MyUser.setToken(token);
        return token;
    }

    /** The device reports this position; MyApplication's pending location request receives it. */
    static void locate(double lat, double lng) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // simulateLocation delivers the position to listeners registered on the shadow
        // LocationManager.
        shadowOf(lm).simulateLocation(l);
        // Waits for cityid in the setting preferences; once it exists, a later call in the same
        // test returns after one idle pass whether or not the new position has been handled.
        idleUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).contains("cityid"));
    }

    /** A point sent by CreateFishingPointTask as its callers would; returns the reply's code. */
    static String createPoint(String title, double lat, double lng, String region, String... files) throws Exception {
        // The listener may run on another thread, so the code is held in an AtomicReference that
        // the polling loop reads.
        AtomicReference<String> code = new AtomicReference<>();
        CreateFishingPointTask task = new CreateFishingPointTask(RuntimeEnvironment.getApplication());
        task.setListener(new CreateFishingPointTask.CreateFishingPointListener() {
            public void onSuccess(HashMap<String, Object> map) {
                code.set(String.valueOf(map.get("code")));
            }

            public void onProgress(Integer progress) {
            }
        });
        // Positional arguments as the task reads them: longitude before latitude, both as strings,
        // then the file list, the region id and fixed district, water, fee, fish and contact
        // values.
        task.execute(title, "content of " + title, lng + "", lat + "", Arrays.asList(files), region, "北仑",
                "河流", "免费", "鲫鱼", "老王", "13800000000");
        // If no reply arrives within idleUntil's rounds, null is returned and the callers'
        // equality checks fail.
        idleUntil(() -> code.get() != null);
        return code.get();
    }

    /** A small picture file, as the camera or gallery would leave one. */
    static String photo(String name) throws Exception {
        // The file is written to the cache directory under the given name, replacing any earlier
        // file with that name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** The activity `from` started last, launched. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Waits until a start is recorded, then takes it off the queue, so a further call sees the
        // next one; the component check fails at once if something else was started.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent and run through setup, from create to
        // resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app from its launcher (the splash hands on to MainActivity). */
    static MainActivity startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The splash runs from the package's own launcher intent, as a tap on the icon would start
        // it.
        Activity splash = Robolectric.buildActivity(AdActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        return next(splash, MainActivity.class);
    }

    /** Main screen → fishing item → the fishing points screen, its first reply shown. */
    static FishingPointActivity openFishingPoints(server.AppServer s) throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.rl_fishing).performClick();
        FishingPointActivity fp = next(main, FishingPointActivity.class);
        // One logged list request, then settle, so rows already shows the first page when this
        // returns.
        awaitList(s, 1);
        return fp;
    }

    static long calls(server.AppServer s, String what) {
        // Matches by substring, so any log line that contains the text is counted.
        return s.log().stream().filter(l -> l.contains(what)).count();
    }

    /** Waits for the n-th GetFishingPointList reply to be shown (the waiting dialog closes on it). */
    static void awaitList(server.AppServer s, int n) throws Exception {
        // The log line can appear before the reply is handled on the main thread; settle gives the
        // screen time to apply it.
        idleUntil(() -> calls(s, "GetFishingPointList") >= n);
        settle();
    }

    /** The rows shown, as "name|distance". */
    static String rows(FishingPointActivity fp) {
        ListView list = fp.findViewById(R.id.listView1);
        StringBuilder sb = new StringBuilder();
        // Skips header and footer by their counts and rebuilds each row with getView and no
        // recycled view, so it reads the adapter's data rather than what is on screen; e.g. two
        // points give "近点|距您 1.1km;远点|距您 13.3km;".
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) v.findViewById(R.id.tvMessage)).getText()).append('|')
                    .append(((TextView) v.findViewById(R.id.tvDistance)).getText()).append(';');
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void pointsAreListedSortedAndShownOnTheMap() throws Exception {
        signIn(server, "13900000001");
        String pic = photo("p.jpg");
        assertEquals("200", createPoint("近点", 29.88, 121.55, "115", pic));
        assertEquals("200", createPoint("远点", 29.99, 121.55, "115", pic));
        // UnionId 2 is the second point created, the same id the page URL carries below.
        post("FCS/FriendCircle/ClickAllPraise", "UnionId=2&PraiseType=4&Token=" + MyUser.getToken()); // 远点 is the popular one

        FishingPointActivity fp = openFishingPoints(server);
        assertEquals("宁波", ((TextView) fp.findViewById(R.id.tvCity)).getText().toString());
        // Distance order at first: 0.01° and 0.12° north of 29.87 give 1.1km and 13.3km.
        assertEquals("近点|距您 1.1km;远点|距您 13.3km;", rows(fp));
        idleUntil(() -> server.log().contains("GET /cn/point/2_0.jpg")); // the rows' pictures
        fp.findViewById(R.id.tvSortHot).performClick();
        awaitList(server, 2);
        // The hot sort puts the praised point first; the distances stay measured from the device.
        assertEquals("远点|距您 13.3km;近点|距您 1.1km;", rows(fp));
        fp.findViewById(R.id.tvSortDistance).performClick();
        awaitList(server, 3);
        assertEquals("近点|距您 1.1km;远点|距您 13.3km;", rows(fp));

        // the map: a marker per point, centred on the last; its info window opens the point's page
        fp.findViewById(R.id.btn_right).performClick();
        settle();
        MapView map = fp.findViewById(R.id.bmapViewPlace);
        assertEquals(View.VISIBLE, map.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart just above the map's centre, where the last point is
        // centred, count as a tap on its marker.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f - 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f - 4, 0));
        // The info window is the view added last to the map.
        View info = map.getChildAt(map.getChildCount() - 1);
        assertEquals("  远点", ((TextView) info.findViewById(R.id.tv_infowindow)).getText().toString());
        info.performClick();
        Intent page = shadowOf(fp).getNextStartedActivity();
        // The page URL carries the point's id and the current token; the other extras give type 5,
        // the point's latitude, the device's latitude from locate and the city name.
        assertEquals("http://127.0.0.1:8081/page/point?id=2&token=" + MyUser.getToken(), page.getStringExtra("url"));
        assertEquals("5", page.getStringExtra("type"));
        assertEquals("29.99", page.getStringExtra("destlatitude"));
        assertEquals("29.87", page.getStringExtra("myLatitude"));
        assertEquals("宁波", page.getStringExtra("destCityName"));
    }

    @Test
    public void moreIsLoadedWhileTheServerHasMore() throws Exception {
        signIn(server, "13900000002");
        String pic = photo("p.jpg");
        // 22 points spaced 0.01° north, so distance order is creation order and 点21, 0.21° away,
        // is 23.4km.
        for (int i = 0; i < 22; i++) createPoint("点" + i, 29.87 + i * 0.01, 121.55, "115", pic);
        MyUser.setToken(null);

        FishingPointActivity fp = openFishingPoints(server);
        ListView list = fp.findViewById(R.id.listView1);
        // A first page holds 20 rows.
        assertEquals(20, rows(fp).split(";").length);
        assertTrue(rows(fp).startsWith("点0|"));
        long t = SystemClock.uptimeMillis(); // a pull down reloads the first page
        // Down at y 10, a move to 600 and an up: a 590 px drag that the list takes as a pull to
        // refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 600, 0));
        awaitList(server, 2);
        assertEquals(20, rows(fp).split(";").length);
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // the footer: more
        awaitList(server, 3);
        // 20 + 2 rows once the second page is appended.
        assertEquals(22, rows(fp).split(";").length);
        assertTrue(rows(fp).endsWith("点21|距您 23.4km;"));
        // no more: the footer does nothing; a new sort starts again from the first page
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        fp.findViewById(R.id.tvSortDistance).performClick();
        awaitList(server, 4);
        assertEquals(20, rows(fp).split(";").length);
        // Four requests: the tap on the footer with nothing more to load sent none.
        assertEquals(4, calls(server, "GetFishingPointList"));
    }

    @Test
    public void leavingWithTheBackKeyDropsTheGuestToken() throws Exception {
        FishingPointActivity fp = openFishingPoints(server);
        // Opening the screen without a user's token leaves this guest token set; going back must
        // finish the activity and clear it.
        assertEquals("YOUR_GUEST_TOKEN", MyUser.getToken());
        fp.onBackPressed();
        assertTrue(fp.isFinishing());
        assertNull(MyUser.getToken());
    }
}
