/*
 * Tests the footprints screen under Robolectric with native graphics, against the local server
 * from FriendCircleTest and the OSS client held in MyApplication. Posts are seeded as the app
 * makes them, photos put into the bucket and then SendFriendCircle called, and the screen is
 * reached either from the launcher or straight from LoginActivity with an intent extra. rows,
 * text, longPress and pull read and drive the pull-to-refresh list through its laid-out child
 * views, so they see only what is on screen. Deletion is checked on both sides: the server log
 * counts DeleteFriendCircle calls and assertMissing expects a 404 for each removed photo.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.FriendCircleTest.call;
import static com.pelvivex.minifisher.FriendCircleTest.next;
import static com.pelvivex.minifisher.FriendCircleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.pelvivex.minifisher.application.MyApplication;
import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.login.WebDetailActivity;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.side.FootPrintActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Footprints (FootPrintActivity) from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FootPrintTest {

    server.AppServer server;
    String token;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        MyUser.logout(); // the app keeps its preferences in a static: sign out what an earlier test left
        server = FriendCircleTest.startServer();
        // The returned token is what seed posts with, so every seeded post belongs to this user.
        token = FriendCircleTest.register(server);
    }

    @After
    public void tearDown() {
        // server is null when a test has already stopped it itself, as the first test does.
        if (server != null) server.stop();
    }

    @Test
    public void listMapOpenDeleteRefreshFromAppStart() throws Exception {
        // Seeded oldest first; the list shows newest first.
        seed("早上的鲈鱼", "29.80", "121.50", "20240501/hx1_a", "20240501/hx1_b");
        seed("傍晚的鲫鱼", "29.90", "121.60", "20240501/hx1_c");
        Activity main = AppStartTest.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        main.findViewById(R.id.rl_footprint).performClick();
        FootPrintActivity foot = (FootPrintActivity) FriendCircleTest.signIn(next(next(main)));
        ListView list = foot.findViewById(R.id.xlv_place);
        // waitFor takes its timeout in milliseconds.
        waitFor(() -> rows(list).size() == 2, 5000);
        assertEquals(0, list.getChildAt(0).getHeight()); // the pull header, hidden at rest
        List<View> rows = rows(list);
        assertEquals("傍晚的鲫鱼", text(rows.get(0), R.id.tv_name)); // newest first
        assertEquals("早上的鲈鱼", text(rows.get(1), R.id.tv_name));
        assertEquals("addr 早上的鲈鱼", text(rows.get(1), R.id.tv_address));
        assertEquals(foot.getString(R.string.today), text(rows.get(0), R.id.tv_day));
        assertEquals("", text(rows.get(1), R.id.tv_day)); // same day: one header
        // The thumbnail loads asynchronously from the /cn/ path under the photo's key, as the log
        // check next shows.
        waitFor(() -> ((ImageView) rows(list).get(1).findViewById(R.id.img_photo)).getDrawable() != null, 5000);
        assertTrue(server.log().contains("GET /cn/20240501/hx1_a"));

        // btn_right switches views: once shows the map with one marker per post and hides the
        // list, a second time brings the list back.
        foot.findViewById(R.id.btn_right).performClick();
        MapView map = foot.findViewById(R.id.bmapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(2, markers(map.getMap()).size());
        foot.findViewById(R.id.btn_right).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        rows(list).get(0).performClick();
        Intent detail = shadowOf(foot).peekNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("type"));
        // The newer post, shown first, is the second one seeded, hence id 2; the URL ends with the
        // current token.
        assertTrue(detail.getStringExtra("url"), detail.getStringExtra("url").endsWith("page/fc?id=2&token=" + MyUser.getToken()));
        // next takes the started intent and builds the detail page, showing that it launches.
        assertNotNull(next(foot));

        // Long-pressing the older post and choosing delete must remove its row, show the success
        // toast, delete both of its photos while the other post's photo is still served, and call
        // the server exactly once.
        longPress(rows(list).get(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dev_footprint).performClick();
        waitFor(() -> rows(list).size() == 1, 10000);
        assertEquals(foot.getString(R.string.delect_footprint_success), ShadowToast.getTextOfLatestToast());
        assertEquals("傍晚的鲫鱼", text(rows(list).get(0), R.id.tv_name));
        assertMissing("20240501/hx1_a");
        assertMissing("20240501/hx1_b");
        assertTrue(FriendCircleTest.get("http://127.0.0.1:8081/cn/20240501/hx1_c").length > 0);
        assertEquals(1, server.log().stream().filter("POST /FCS/FriendCircle/DeleteFriendCircle"::equals).count());

        // pull to refresh shows a post made meanwhile
        seed("夜里的黑鱼", "29.70", "121.40", "20240501/hx1_d");
        // Moves from y 10 in 50 px steps, the last at 560, then lets go at 600.
        pull(list, 600);
        waitFor(() -> rows(list).size() == 2, 5000);
        assertEquals("夜里的黑鱼", text(rows(list).get(0), R.id.tv_name));
        // The pull header shrinks back to zero once the refresh is done.
        assertEquals(0, list.getChildAt(0).getHeight());

        // a refresh that fails (the server gone) still closes the waiting dialog and the pull header
        server.stop();
        // Cleared so tearDown does not stop the server a second time.
        server = null;
        pull(list, 600);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildAt(0).getHeight() == 0, 5000);
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnDate() throws Exception {
        // Eight posts at one position, all made today.
        for (int i = 0; i < 8; i++) seed("鱼" + i, "29.8", "121.5", "20240501/hx1_s" + i);
        FootPrintActivity foot = (FootPrintActivity) FriendCircleTest.signIn(Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("intent", "FootPrintActivity")).setup().get());
        ListView list = foot.findViewById(R.id.xlv_place);
        waitFor(() -> list.getCount() == 10, 5000); // header, 8 posts, footer
        for (int i = 0; i < 8; i++) list.scrollListBy(100); // the first row, dated today, is recycled below
        // Position 0 is the pull header and 1 the first post; being past it means that post's view
        // has been reused for a lower row.
        assertTrue(list.getFirstVisiblePosition() > 1);
        for (View row : rows(list)) // all posted today: only the first row has a date
            assertEquals("", text(row, R.id.tv_day) + text(row, R.id.tv_month));
    }

    @Test
    public void deleteTakesOnlyThePostsOwnPhotosAndCallsOnce() throws Exception {
        seed("留着的", "29.80", "121.50", "20240501/hx1_x");
        // Sent in the same |@|-joined format seed builds, but no objects are put into the bucket
        // for these three keys.
        call("FCS/FriendCircle/SendFriendCircle", "content=gone&lat=29.81&lon=121.51&localAdd=a&Token=" + token
                + "&Photos=" + URLEncoder.encode("testfile|*|1|*|20240501/hx1_g1|*|1|*|1|@|testfile|*|1|*|20240501/hx1_g2|*|1|*|1|@|testfile|*|1|*|20240501/hx1_g3|*|1|*|1", "UTF-8"));
        seed("要删的", "29.82", "121.52", "20240501/hx1_d");
        FootPrintActivity foot = (FootPrintActivity) FriendCircleTest.signIn(Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("intent", "FootPrintActivity")).setup().get());
        ListView list = foot.findViewById(R.id.xlv_place);
        // Newest first: 要删的 at 0, gone at 1, 留着的 at 2.
        waitFor(() -> rows(list).size() == 3, 5000);

        longPress(rows(list).get(2)); // "留着的": cancelled
        assertNull(shadowOf(foot).peekNextStartedActivity()); // the long-press opens no detail page
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        longPress(rows(list).get(1)); // "gone": its three photos are no longer in OSS
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dev_footprint).performClick();
        waitFor(() -> rows(list).size() == 2, 10000);
        // A second of idling catches any late extra delete call before the count below.
        FriendCircleTest.idle(1000);
        // One delete call for the post, however many photos it had.
        assertEquals(1, server.log().stream().filter("POST /FCS/FriendCircle/DeleteFriendCircle"::equals).count());
        assertEquals(foot.getString(R.string.delect_footprint_success), ShadowToast.getTextOfLatestToast());
        assertTrue(FriendCircleTest.get("http://127.0.0.1:8081/cn/20240501/hx1_x").length > 0);

        longPress(rows(list).get(0)); // "要删的", the server slow to answer: the checks keep off the main thread
        // Holding the server object's monitor for three seconds is how the test makes the server
        // slow; the 200 ms sleep lets this thread take it before the tap.
        Thread busy = new Thread(() -> {
            synchronized (server) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // the test is over
                }
            }
        });
        busy.start();
        Thread.sleep(200);
        long start = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dev_footprint).performClick();
        // The tap must return within 1.5 s while the server is held for 3 s, so the delete's
        // network work cannot run on the main thread.
        assertTrue(System.currentTimeMillis() - start < 1500);
        waitFor(() -> rows(list).size() == 1, 10000);
        assertMissing("20240501/hx1_d");
        assertTrue(FriendCircleTest.get("http://127.0.0.1:8081/cn/20240501/hx1_x").length > 0);
        // Two delete calls in the whole test, one for each deleted post.
        assertEquals(2, server.log().stream().filter("POST /FCS/FriendCircle/DeleteFriendCircle"::equals).count());
    }

    /** A post made with the same calls the app makes: the photos put into bucket ifishing, then SendFriendCircle. */
    void seed(String content, String lat, String lon, String... keys) throws Exception {
        StringBuilder photos = new StringBuilder();
        for (String key : keys) {
            // The same cache file is rewritten for each key, then put into the bucket under that
            // key.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seed.jpg");
            FriendCircleTest.jpeg(file, 40, 30, false);
            MyApplication.oss.putObject(new PutObjectRequest("ifishing", key, file.getPath()));
            // Entries are joined by |@| and fields by |*|; the 40 and 30 match the size of the
            // JPEG just written.
            photos.append(photos.length() == 0 ? "" : "|@|").append("testfile|*|1.0|*|").append(key).append("|*|40|*|30");
        }
        // Content and address are URL-encoded; the address is "addr " plus the content, which the
        // list shows as the row's address.
        call("FCS/FriendCircle/SendFriendCircle", "content=" + URLEncoder.encode(content, "UTF-8") + "&lat=" + lat
                + "&lon=" + lon + "&localAdd=" + URLEncoder.encode("addr " + content, "UTF-8") + "&Token=" + token
                + "&Photos=" + URLEncoder.encode(photos.toString(), "UTF-8"));
    }

    static void assertMissing(String key) throws Exception {
        // openStream throws FileNotFoundException on a 404; a successful read fails the test, and
        // any other error status throws an IOException out of this helper.
        try {
            FriendCircleTest.get("http://127.0.0.1:8081/cn/" + key);
            throw new AssertionError(key + " still served");
        } catch (FileNotFoundException expected) {
            // 404
        }
    }

    /** The rows the list shows (not its header and footer). */
    static List<View> rows(ListView list) {
        // Only laid-out children that contain a tv_name, which leaves out the pull header and
        // footer; rows scrolled off screen are not returned.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.tv_name) != null) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static List<Object> markers(BaiduMap map) throws Exception {
        // Reads BaiduMap's private markers field by reflection; a renamed field throws
        // NoSuchFieldException, and the cast is unchecked.
        Field f = BaiduMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Object>) f.get(map);
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The looper's clock is moved past the long-press timeout so the view's posted long-press
        // check runs before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list down by dy pixels, the pull header showing, and lets go. */
    static void pull(ListView list, int dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves in 50 px steps from y 10 up to dy; e.g. dy 600 gives moves at 10, 60, … 560.
        for (int y = 10; y <= dy; y += 50)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The header must already have a height before the release, or the drag did not reach the
        // list's pull handling.
        assertTrue(list.getChildAt(0).getHeight() > 0);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy + 10, MotionEvent.ACTION_UP, 100, dy, 0));
    }
}
