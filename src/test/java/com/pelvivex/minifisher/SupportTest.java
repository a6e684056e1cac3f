/*
 * Robolectric tests drive the settings screen from SettingsRig into its user-guide and About
 * pages, and through About's contact-support button. Each test begins with a cleared helpdesk
 * client and a new settings screen, and SettingsRig.stop tears everything down afterwards, so no
 * sign-in carries over between tests. The page helper reads the asset a WebView recorded, which
 * lets the test check anchors and tel links against the real HTML. The contact helper taps the
 * button, drains the main looper and returns either the next started activity or the latest toast,
 * and the chat tests compare that result with the expected outcome.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.SettingsRig.next;
import static com.pelvivex.minifisher.SettingsRig.open;
import static com.pelvivex.minifisher.SettingsRig.settings;
import static com.pelvivex.minifisher.SettingsRig.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.ui.ChatActivity;
import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.side.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The user guide, About and its contact-support button (the helpdesk chat stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * Recreated in setUp for each test, so every page is opened from a fresh settings screen.
     */
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // Runs before the screen starts, so no helpdesk user from an earlier test in the same JVM
        // is still signed in.
        newClient();
        settings = settings(start());
    }

    @After
    public void tearDown() throws Exception {
        SettingsRig.stop();
    }

    /** The page a file:///android_asset/ URL names, read from the app's assets. */
    private static String page(String url) throws Exception {
        // Removes the asset prefix, then cuts everything from the first ? or #, so the query or
        // anchor never reaches AssetManager; for example, a URL ending in help.html?version=1.0
        // becomes help.html.
        String path = url.replace("file:///android_asset/", "").replaceAll("[?#].*", "");
        // Try-with-resources closes the asset stream even when the read throws.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void userGuideOpensAtItsContents() throws Exception {
        // open taps the settings row and returns the activity it started.
        Activity help = open(settings, R.id.setting_user_guide_area);
        WebView web = help.findViewById(R.id.wv_help);
        // Robolectric's WebView records the URL instead of rendering it, so the test checks the
        // asset that the URL names.
        String url = shadowOf(web).getLastLoadedUrl();
        String html = page(url);
        // The fragment after # must match an element id in the page, so the guide opens on that
        // section; with no # in the URL, indexOf gives -1, the whole URL is searched for as an id
        // and the check fails.
        assertTrue(html.contains("id=\"" + url.substring(url.indexOf('#') + 1) + "\""));
        // Each in-page link href="#x" must have a matching id="x", so no contents entry points
        // nowhere; the anchor that fails becomes the assertion message.
        Matcher link = Pattern.compile("href=\"#([^\"]+)\"").matcher(html);
        while (link.find()) {
            assertTrue(link.group(1), html.contains("id=\"" + link.group(1) + "\""));
        }
        // A key other than back must leave the guide open; only back finishes it.
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(help.isFinishing());
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndDialsSupport() throws Exception {
        Activity about = open(settings, R.id.setting_about_area);
        WebView web = about.findViewById(R.id.wv_help);
        String url = shadowOf(web).getLastLoadedUrl();
        // The About page receives the app version as a query parameter, and 1.0 is expected here.
        assertTrue(url, url.endsWith("?version=1.0"));
        Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(page(url));
        assertTrue(tel.find());
        // The page's WebViewClient must consume the tel: URL by returning true, rather than let
        // the WebView load it, and must start a dial intent for that same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel.group(1)));
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel.group(1), dial.getDataString());
    }

    /**
     * Fills the static user fields that contact-support reads: the helpdesk account name and the
     * password it registers or logs in with.
     */
    private static void signIn(String hxAccount, String password) {
        MyUser.setToken("token");
        MyUser.setHXAccount(hxAccount);
        MyUser.setPassword(password);
        MyUser.setUserNickName("Ann");
    }

    /** A new app process: the helpdesk client has no one signed in (the service keeps its accounts). */
    private static void newClient() throws Exception {
        // Sets the ChatClient singleton field to null by reflection, so the next getInstance
        // builds a client with nobody signed in, while accounts created earlier remain, as
        // contactSupportErrors expects.
        Field f = ChatClient.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private Object contact() throws Exception {
        return contact(false);
    }

    /** Taps About's contact-support button; returns the screen it opens, or else the toast it shows. With
     *  sdkThread, the tap's work runs on another thread, so the stand-in answers there, as the SDK does. */
    private Object contact(boolean sdkThread) throws Exception {
        Activity about = open(settings, R.id.setting_about_area);
        ShadowToast.reset();
        View button = about.findViewById(R.id.tv_right);
        Thread tap = new Thread(button::performClick);
        // With sdkThread the click runs on a newly started thread; otherwise run() performs it on
        // the current thread and the join below returns at once.
        if (sdkThread) tap.start();
        else tap.run();
        tap.join();
        // Runs the work posted to the main looper, such as starting the chat or showing a toast,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Every outcome, whether chat, login or an error toast, finishes the About screen.
        assertTrue(about.isFinishing());
        // A started activity takes precedence over a toast; peek leaves the intent queued so that
        // next can still consume it.
        return shadowOf(about).peekNextStartedActivity() != null ? next(about) : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void contactSupportCreatesTheAccountAndOpensTheChat() throws Exception {
        signIn("ann_01", "pw1");
        // With open registration, the first contact can create the ann_01 account.
        ChatClient.setOpenRegistration(true);
        for (int i = 0; i < 2; i++) {
            // Only the first pass (i == 0) runs the tap on a separate thread.
            Object chat = contact(i == 0); // the first creates the account, the second signs in at once
            assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
            assertEquals("ann_01", ChatClient.getInstance().getCurrentUserName());
            // The first child of the content root is the chat layout, and its first child is the
            // title view.
            ViewGroup screen = (ViewGroup) ((ViewGroup) ((Activity) chat).findViewById(android.R.id.content)).getChildAt(0);
            TextView title = (TextView) screen.getChildAt(0);
            // The title shows the account name followed by the nickname with the prefix nick_.
            assertTrue(title.getText().toString(), title.getText().toString().contains("ann_01 (nick_Ann)"));
        }
    }

    @Test
    public void contactSupportErrors() throws Exception {
        ChatClient.setOpenRegistration(false);
        // The first contact, made before this test signs anyone in, must open the login screen.
        assertTrue(contact() instanceof LoginActivity);
        signIn("ann_02", "pw2");
        // A signed-in user with registration closed gets an error toast, compared verbatim.
        assertEquals("无开放注册权限", contact());
        ChatClient.setOpenRegistration(true);
        signIn("bad name", "pw2");
        // A name containing a space is rejected with this toast.
        assertEquals("用户名非法", contact());
        signIn("ann_02", null);
        // A null password produces the same toast as the bad name.
        assertEquals("用户名非法", contact());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the active network so it can be restored after the offline case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Reporting no active network makes the contact attempt fail with the network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn("ann_02", "pw2");
        assertEquals("网络不可用", contact());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is restored, the same user reaches the chat, and ann_02 now exists.
        assertTrue(contact() instanceof ChatActivity);
        newClient();
        signIn("ann_02", "other");
        // After a client reset, the existing account with a different password cannot log in, so
        // the failure toast appears.
        assertEquals("联接客服失败", contact());
        newClient();
        signIn("ann_02", "pw2");
        // The correct password after a reset opens the chat again.
        assertTrue(contact() instanceof ChatActivity);
        // The given toast must also have been shown at some point during that attempt.
        assertTrue(ShadowToast.showedToast("用户已经存在"));
    }
}
