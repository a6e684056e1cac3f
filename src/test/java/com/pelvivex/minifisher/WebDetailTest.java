/*
 * Robolectric tests with native graphics sign in against a local app server, open a fishing
 * point's detail page from the point list, and drive its like, collect, comment, share, navigation
 * and photo actions. Each check covers both the UI and the server. setUp creates one point with a
 * photo and the GIF bytes written to the cache, so the list's row at position 1 opens it. Script
 * calls are made through callPage, which invokes the WebView's registered lovingfish object on a
 * separate thread and then settles pending work. The server's call counters and pages fetched with
 * get confirm what each action changed.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.FishingPointTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import com.pelvivex.minifisher.fishing.FishingPointActivity;
import com.pelvivex.minifisher.login.WebDetailActivity;
import com.pelvivex.minifisher.login.WebDetailCommentActivity;
import com.pelvivex.minifisher.photoview.CirclePhotosActivity;
import com.pelvivex.minifisher.service.MyUser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A fishing point's page (WebDetailActivity type 5) and its actions, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FishingPointTest.CityGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebDetailTest {

    /**
     * Image bytes saved in setUp as the point's second picture; the viewer test expects this
     * image's drawable to be 1 pixel wide.
     */
    static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0, 0, 0,
            '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';' };

    server.AppServer server;
    /**
     * The signed-in user's token, which the point page URL must carry.
     */
    String token;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Cleared first so that signIn begins with no session.
        MyUser.setToken(null);
        locate(29.87, 121.55);
        // Signs a user in on the test server and keeps the token it returns.
        token = signIn(server, "13900000011");
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fish.gif");
        Files.write(gif.toPath(), GIF);
        // Creates one point near the located position, with two pictures: the photo, then the GIF.
        createPoint("近点", 29.88, 121.55, "115", photo("p.jpg"), gif.getPath());
    }

    @After
    public void tearDown() {
        MyUser.setToken(null);
        server.stop();
    }

    /** The point's page, opened from its row in the list. */
    WebDetailActivity openPage() throws Exception {
        FishingPointActivity fp = openFishingPoints(server);
        ListView list = fp.findViewById(R.id.listView1);
        // Builds the row view for adapter position 1 and clicks it, which opens the point created
        // in setUp.
        list.getAdapter().getView(1, null, list).performClick();
        return next(fp, WebDetailActivity.class);
    }

    /** What the page's script does: lovingfish.name(a, b), which WebView runs on its bridge thread. */
    static void callPage(WebDetailActivity page, String name, String a, String b) throws Exception {
        // Finds the object the page registered under the script name lovingfish.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("lovingfish");
        java.lang.reflect.Method m = bridge.getClass().getMethod(name, String.class, String.class);
        // Bridge methods take two strings; setAccessible allows the call even when the bridge
        // class is not public.
        m.setAccessible(true);
        // The one-element array carries any exception out of the lambda to the test thread.
        Throwable[] thrown = new Throwable[1];
        // Calls on a thread named JavaBridge, so any code that must post back to the UI thread
        // runs as it does in use.
        Thread thread = new Thread(() -> {
            try {
                m.invoke(bridge, a, b);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        // Rethrows after the join, so an error on the bridge thread fails the test instead of
        // being lost.
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        // settle runs the UI work the call posted, such as showing the navigation sheet.
        settle();
    }

    @Test
    public void pageIsLikedCollectedCommentedAndNavigated() throws Exception {
        WebDetailActivity page = openPage();
        WebView web = page.findViewById(R.id.webview);
        String url = "http://127.0.0.1:8081/page/point?id=1&token=" + token; // the signed-in user's, as on the map
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(get(url).contains("<h3>近点</h3>"));

        String mine = "http://127.0.0.1:8081/page/point?id=1&token=" + token;
        page.findViewById(R.id.layout_zan).performClick();
        // Waits until the like request has reached the server before reading the page.
        idleUntil(() -> calls(server, "ScoreAdd") == 1);
        // The praise paragraph shows the liked state with a count of 1.
        assertTrue(get(mine).contains("<p id=\"praise\">已赞 1"));
        page.findViewById(R.id.layout_zan).performClick();
        idleUntil(() -> calls(server, "ScoreAdd") == 2);
        // A second tap toggles the like off, and the count returns to 0.
        assertTrue(get(mine).contains("<p id=\"praise\">赞 0"));

        page.findViewById(R.id.layout_collect).performClick();
        // Collect also toggles: the toast and the bottom icon's drawable resource switch between
        // on and off.
        idleUntil(() -> page.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));
        ImageView collect = page.findViewById(R.id.img_collect_bottom);
        assertEquals(R.drawable.friend_btn_3_on2x, shadowOf(collect.getBackground()).getCreatedFromResId());
        page.findViewById(R.id.layout_collect).performClick();
        idleUntil(() -> page.getString(R.string.collection_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.friend_btn_32x, shadowOf(collect.getBackground()).getCreatedFromResId());

        page.findViewById(R.id.layout_comment).performClick();
        // peek keeps the for-result request, so it can be answered after the comment screen
        // finishes.
        Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
        WebDetailCommentActivity comment = next(page, WebDetailCommentActivity.class);
        ((EditText) comment.findViewById(R.id.et_content)).setText("鲫鱼很多");
        comment.findViewById(R.id.btn_right).performClick();
        idleUntil(comment::isFinishing);
        assertEquals(page.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        // Robolectric does not pass results between activities by itself, so the comment screen's
        // result code and intent are handed to the page here.
        shadowOf(page).receiveResult(request, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        // The result makes the page refresh its comments by loading a javascript: URL that calls
        // getcomm.
        assertEquals("javascript:getcomm()", shadowOf(web).getLastLoadedUrl());
        // The comment is the third ScoreAdd call, after the two likes.
        idleUntil(() -> calls(server, "ScoreAdd") == 3);
        assertTrue(get(url).contains("鲫鱼很多"));


        // the page's navigation link: lovingfish.jumpToNavigater opens the sheet; Baidu maps is installed
        assertTrue(get(url).contains("lovingfish.jumpToNavigater('0','')"));
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Marks the map package as installed, so choosing its option starts an intent aimed at
        // that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        callPage(page, "jumpToNavigater", "0", "");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_baidu_navigate).performClick();
        Intent nav = shadowOf(page).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        // The destination is the point's name, and the region comes from the city that
        // CityGeocoder resolves.
        assertEquals("近点", nav.getData().getQueryParameter("destination"));
        assertEquals("driving", nav.getData().getQueryParameter("mode"));
        assertEquals("宁波", nav.getData().getQueryParameter("region"));
        // Picking an option closes the sheet.
        assertFalse(sheet.isShowing());
        callPage(page, "jumpToNavigater", "0", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_google_navigate).performClick();
        // The other map app is not installed, so a toast appears and the store page for that app
        // is opened instead.
        assertEquals("您尚未安装谷歌地图", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void navigationKeepsAnAddressWithAnAmpersand() throws Exception {
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        // Built directly with the extras the page reads, without the list or the server.
        WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class, new Intent().putExtra("id", "1")
                .putExtra("type", "5").putExtra("destAdress", "A&B 钓场").putExtra("destCityName", "宁波")).setup().get();
        callPage(page, "jumpToNavigater", "0", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidu_navigate).performClick();
        Intent nav = shadowOf(page).getNextStartedActivity();
        // The & in the address must stay inside the destination value rather than split the query.
        assertEquals("A&B 钓场", nav.getData().getQueryParameter("destination"));
        assertEquals("宁波", nav.getData().getQueryParameter("region"));
    }

    @Test
    public void aShareSucceedsOnlyToAPresentPlatformAndThenScores() throws Exception {
        // One news item gives the information list a row that opens a second WebDetailActivity.
        server.addNews("Ice report", "20 cm on the lake.");
        WebDetailActivity point = openPage();
        // A new main screen is started while the point page stays open, so both pages can be
        // tested in one loop.
        MainActivity main = startApp();
        main.findViewById(R.id.iv_info).performClick();
        InformationActivity info = next(main, InformationActivity.class);
        ListView news = info.findViewById(R.id.lv_news);
        idleUntil(() -> news.getCount() == 1);
        news.performItemClick(null, 0, 0);
        WebDetailActivity article = next(info, WebDetailActivity.class);
        // Only QQ is marked present, so shares to it succeed and the others fail; the finally
        // block clears the flag again.
        ShareAction.setPlatformPresent(SHARE_MEDIA.QQ, true);
        try {
            for (WebDetailActivity page : new WebDetailActivity[] {point, article}) {
                long scored = calls(server, "ScoreAdd");
                // Baselines are read before each page's shares, so the deltas belong to that page
                // alone.
                int score = score();
                page.findViewById(R.id.layout_share).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // WEIXIN: absent
                // A share to an absent platform shows the failure toast and adds no score call.
                assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
                page.findViewById(R.id.layout_share).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // QQ: present
                assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
                idleUntil(() -> calls(server, "ScoreAdd") == scored + 1);
                settle();
                assertEquals(scored + 1, calls(server, "ScoreAdd"));
                // One successful share adds exactly one ScoreAdd call and 5 points; settle lets
                // any extra call show up before the count is checked.
                assertEquals(score + 5, score());
            }
        } finally {
            ShareAction.setPlatformPresent(SHARE_MEDIA.QQ, false);
        }
    }

    /** The signed-in user's score as the server keeps it (the only user: id 1). */
    static int score() throws Exception {
        // Posts UserId=1 to the current-user endpoint and reads Data.Score from the JSON reply.
        return new JSONObject(post("UMS/UM/GetCurrentUser", "UserId=1")).getJSONObject("Data").getInt("Score");
    }

    @Test
    public void commentsAreRefusedWhenEmptyAndTheSpinnerClosesOnAnError() throws Exception {
        WebDetailCommentActivity empty = Robolectric.buildActivity(WebDetailCommentActivity.class,
                new Intent().putExtra("id", "1").putExtra("type", "5")).setup().get();
        empty.findViewById(R.id.btn_right).performClick();
        // With no text, the comment screen shows its prompt toast and sends nothing.
        assertEquals(empty.getString(R.string.pls_comment), ShadowToast.getTextOfLatestToast());
        // The latest dialog must not be left showing after the refused empty comment.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // nothing the app can comment on besides points and posts exists on the server: each endpoint answers an error
        for (String type : new String[] { "1", "2", "3", "4", "5", "6" }) {
            WebDetailCommentActivity c = Robolectric.buildActivity(WebDetailCommentActivity.class,
                    new Intent().putExtra("id", "99").putExtra("type", type)).setup().get();
            ((EditText) c.findViewById(R.id.et_content)).setText("评论");
            c.findViewById(R.id.btn_right).performClick();
            Dialog spinner = ShadowDialog.getLatestDialog();
            // The spinner is shown while the request is in flight.
            assertTrue(spinner.isShowing());
            idleUntil(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
            // Resetting means the next type's wait needs a new toast, not this one.
            ShadowToast.reset();
            // Once the error toast is shown, the spinner must be dismissed while the screen stays
            // open for another try.
            assertFalse("type " + type, spinner.isShowing());
            assertFalse(c.isFinishing());
        }
        // One request per type, six in all, reached the Comment or RepFriendCircle endpoints.
        assertEquals(6, calls(server, "Comment") + calls(server, "RepFriendCircle"));
    }

    @Test
    public void pagePhotosOpenInTheViewer() throws Exception {
        WebDetailActivity page = openPage();
        String html = get(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The page embeds its pictures as an array in var pics, which is passed to jumpToPic
        // together with the index.
        Matcher pics = Pattern.compile("var pics=(\\[.*?\\]);").matcher(html);
        assertTrue(pics.find());
        assertTrue(html.contains("onclick=\"pic(1)\""));
        // Index 1 matches the page's own pic(1) link, so the viewer opens on the second picture.
        callPage(page, "jumpToPic", "1", pics.group(1));
        CirclePhotosActivity viewer = next(page, CirclePhotosActivity.class);
        ViewPager pager = viewer.findViewById(R.id.vp_photos);
        assertEquals(1, pager.getCurrentItem());
        ImageView gif = viewer.findViewById(R.id.fimg_test), photo = viewer.findViewById(R.id.image);
        idleUntil(() -> gif.getDrawable() != null && photo.getDrawable() != null);
        assertEquals(1, gif.getDrawable().getIntrinsicWidth()); // the served 1x1 GIF, through the Fresco stand-in
        assertEquals(8, photo.getDrawable().getIntrinsicWidth()); // the 8x8 photo, through the image loader
        // The GIF was fetched from the test server, not read from the cache file.
        assertTrue(server.log().contains("GET /cn/point/1_1.gif"));

        // Moves to the first page, whose photo takes the tap.
        pager.setCurrentItem(0);
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 40 ms apart count as a tap, which closes the viewer.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(viewer::isFinishing);
        assertTrue(viewer.isFinishing());
    }
}
