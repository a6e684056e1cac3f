/*
 * Robolectric tests open the weather page from the main screen and check the asset URL it loads:
 * the language variant, and coordinates taken from the located position or a fallback. The tides
 * and share-picture activities are started directly. Each test starts a local app server with
 * FishingPointTest's helper and stops it afterwards, and the CityGeocoder shadow stands in for
 * geocoding. Robolectric's WebView renders nothing, so each page is checked through its recorded
 * URL and the asset's source.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.FishingPointTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivex.minifisher.side.TidesActivity;
import com.pelvivex.minifisher.side.WeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The weather page with the position; the tides and share-picture screens, which nothing starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FishingPointTest.CityGeocoder.class)
public class WeatherTest {

    /**
     * Held per test so that tearDown can stop it.
     */
    server.AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer(); // the main screen's calls go to it
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a bundled asset as UTF-8 text; the stream is closed even if the read fails.
     */
    static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static WeatherActivity openWeather() throws Exception {
        MainActivity main = startApp();
        // Taps the weather tile on the launched main screen, and next returns the WeatherActivity
        // that tap started.
        main.findViewById(R.id.rl_weather).performClick();
        return next(main, WeatherActivity.class);
    }

    @Test
    public void weatherPageOpensWithThePositionAndReloadsOnAPull() throws Exception {
        locate(29.87, 121.55);
        WeatherActivity weather = openWeather();
        WebView web = weather.findViewById(R.id.webview);
        // Longitude comes before latitude in the query, and both keep the two decimals passed to
        // locate.
        assertEquals("file:///android_asset/www/azweather.html?longitude=121.55&latitude=29.87", shadowOf(web).getLastLoadedUrl());
        String page = asset("www/azweather.html");
        // The page itself reads both values from location.search, so the query alone positions the
        // forecast.
        assertTrue(page.contains("location.search") && page.contains("q.longitude") && page.contains("q.latitude"));

        SwipeRefreshLayout refresh = weather.findViewById(R.id.refresh_layout);
        // A drag from y=10 to y=600 in 20-pixel steps over 700 ms pulls far enough to start a
        // refresh.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(refresh.isRefreshing());
        // the layout tells its listener when its spinner animation ends, which needs frames drawn: tell it here
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection is needed to reach the refresh callback.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Exactly one reload, from onRefresh; the initial page load does not count as a reload.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // a volume key leaves the page open; the back key closes it
        weather.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(weather.isFinishing());
        // Only the back key finishes the page.
        weather.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(weather.isFinishing());
    }

    @Test
    public void englishPageAndTheFallbackPosition() throws Exception {
        // languageID 1 selects the English page, and commit writes it before the weather screen
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("languageID", 1).commit();
        // With no fix yet, the URL carries the whole-number coordinates 121 and 29.
        assertEquals("file:///android_asset/www/azweather.html?longitude=121&latitude=29", // no fix yet
                shadowOf((WebView) openWeather().findViewById(R.id.webview)).getLastLoadedUrl());
        // After a fix, a new weather screen uses the precise position together with the English
        // asset.
        locate(29.87, 121.55);
        assertEquals("file:///android_asset/www/azenweather.html?longitude=121.55&latitude=29.87",
                shadowOf((WebView) openWeather().findViewById(R.id.webview)).getLastLoadedUrl());
        // The English asset labels the coordinate with its own wording, so it is a separate page,
        // not the same file.
        assertTrue(asset("www/azenweather.html").contains("'Longitude ' + q.longitude"));
    }

    @Test
    public void tidesAndSharePictureOpenWhenStarted() throws Exception {
        // setup runs create, start and resume, so the title and the WebView URL are set as in a
        // real launch.
        Activity tides = Robolectric.buildActivity(TidesActivity.class).setup().get();
        assertEquals(tides.getString(R.string.tides), ((TextView) tides.findViewById(R.id.tv_title_header)).getText().toString());
        assertEquals("http://www.weather.com/wx/today/?lat=29.80&lon=121.55&locale=zh_CN",
                shadowOf((WebView) tides.findViewById(R.id.wv_tides)).getLastLoadedUrl()); // recorded: Robolectric's WebView loads nothing

        File picture = new File(photo("share.jpg"));
        Activity share = Robolectric.buildActivity(MiniFisherShareActivity.class,
                new Intent().putExtra("uri", Uri.fromFile(picture))).setup().get();
        assertEquals(share.getString(R.string.share), ((TextView) share.findViewById(R.id.tv_title_header)).getText().toString());
        // A non-null drawable shows that the file behind the URI was decoded.
        assertNotNull(((ImageView) share.findViewById(R.id.img_sharepicture)).getDrawable());
        share.findViewById(R.id.btn_left).performClick();
        // The left header button goes back by starting MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
