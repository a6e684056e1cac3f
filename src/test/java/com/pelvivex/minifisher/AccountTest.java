package com.pelvivex.minifisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvivex.minifisher.http.ApiHttpClient;
import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.login.MineFisherPointActivity;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.side.ReleaseActivity;
import com.pelvivex.minifisher.util.PreferenceUtils;
import com.pelvivex.minifisher.util.SecurityUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** The account jobs, each from the app's start, against the server stand-in on 127.0.0.1:8081. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String A = "13800000001", B = "13800000002";
    static final int PORT = URI.create(ApiHttpClient.BASE_URL).getPort(); // 8081, the app's setting
    AppServer server;

    @Before
    public void setUp() throws Exception {
        // Each test is a new start of the app, but PreferenceUtils, MyUser and ApiHttpClient (its request queue,
        // whose unfinished requests hold back later ones to the same URL) keep what they set up once per JVM.
        Field f = PreferenceUtils.class.getDeclaredField("preference");
        f.setAccessible(true);
        f.set(null, RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceUtils.PREF_NAME, Context.MODE_PRIVATE));
        MyUser.logout();
        ApiHttpClient.init();
        for (int i = 0; server == null; i++) {
            try {
                server = new AppServer(PORT, null, null).start();
            } catch (BindException e) {
                if (i > 120) throw e;
                Thread.sleep(500);
            }
        }
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        UMShareAPI.setPlatformProfile(SHARE_MEDIA.QQ, null);
    }

    @Test
    public void twoUsersRegister() throws Exception {
        Activity settings = settings();
        Activity page = next(register(settings, A, "secret1"));
        assertTrue(page instanceof MineFisherPointActivity);
        assertPage(page, "钓友0001", A, "", "0"); // kept as a sign-in keeps it
        tap(page, R.id.btn_logout);
        assertPage(next(register(settings, B, "secret2")), "钓友0002", B, "", "0");
        post("UMS/UM/mLogin", "UserName=" + B + "&Pwd=" + SecurityUtils.md5("secret2")); // stored as the app hashed it
    }

    @Test
    public void logInShowsTheUsersPage() throws Exception {
        user(A, "secret1");
        Activity login = login(settings(), A, "wrong");
        awaitToast("用户名或密码错误");
        Activity page = next(login(login, A, "secret1"));
        assertTrue(page instanceof MineFisherPointActivity);
        assertPage(page, "钓友0001", A, "", "0");
        assertEquals("hx1", MyUser.getHXAccount());
        Field held = MyUser.class.getDeclaredField("userId"); // as in a new process: only the stored id
        held.setAccessible(true);
        held.set(null, "0");
        assertEquals("1", MyUser.getUserId());
    }

    @Test
    public void logInReturnsToTheScreenThatAsked() throws Exception {
        user(A, "secret1");
        Activity release = next(tap(main(), R.id.rl_release));
        Activity login = login(next(release), A, "secret1");
        await("handed on", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ReleaseActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutThenTheOtherSignsIn() throws Exception {
        user(A, "secret1");
        user(B, "secret2");
        Activity settings = settings();
        Activity page = next(login(settings, A, "secret1"));
        assertPage(page, "钓友0001", A, "", "0");
        tap(page, R.id.btn_logout);
        assertTrue(page.isFinishing());
        assertEquals("0", MyUser.getUserId());
        assertPage(next(login(settings, B, "secret2")), "钓友0002", B, "", "0");
    }

    @Test
    public void resetPassword() throws Exception {
        user(A, "secret1");
        Activity login = next(tap(settings(), R.id.setting_account_management_area));
        Activity forget = next(tap(login, R.id.tv_fotget));
        type(forget, R.id.txtMobile, A);
        tap(forget, R.string.send_code);
        type(forget, R.id.txtVCode, code(A, 2));
        type(forget, R.id.txtPassword, "newpass");
        tap(forget, R.string.sure);
        await("saved", forget::isFinishing);
        assertEquals(forget.getString(R.string.edit_success), toast());
        login(login, A, "secret1");
        awaitToast("用户名或密码错误");
        assertTrue(next(login(login, A, "newpass")) instanceof MineFisherPointActivity);
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        Activity login = next(tap(settings(), R.id.setting_account_management_area));
        tap(login, R.id.btnLoginWechat);
        assertEquals("Authorize fail", toast());
        UMShareAPI.setPlatformProfile(SHARE_MEDIA.QQ, Map.of("uid", "qq-42", "name", "渔夫", "gender", login.getString(R.string.female), "iconurl", ""));
        Activity page = next(tap(login, R.id.btnLoginQQ));
        assertEquals("渔夫", text(page, R.id.tv_nick_name));
        assertTrue(server.log().contains("POST /UMS/UM/ThirdPartyLogin"));
    }

    @Test
    public void spinnersCloseWhenTheServerIsDown() throws Exception {
        Activity login = next(tap(settings(), R.id.setting_account_management_area));
        server.stop();
        server = null;
        UMShareAPI.setPlatformProfile(SHARE_MEDIA.QQ, Map.of("uid", "qq-42", "name", "渔夫", "gender", login.getString(R.string.female), "iconurl", ""));
        tap(login, R.id.btnLoginQQ);
        await("sign-in spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        Activity reg = next(tap(login, R.id.btn_right));
        type(reg, R.id.txtMobile, A);
        tap(reg, R.string.send_code);
        await("code spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changePhoneAndGender() throws Exception {
        user(A, "secret1");
        Activity page = next(login(settings(), A, "secret1"));
        assertPage(page, "钓友0001", A, "", "0");
        Activity phone = next(tap(page, R.id.layout_phone));
        type(phone, R.id.txtMobile, "13900000003");
        tap(phone, R.id.btnSendVCode);
        type(phone, R.id.txtVCode, code("13900000003", 5));
        await("countdown", () -> text(phone, R.id.btnSendVCode).endsWith(phone.getString(R.string.seconde_resend)));
        tap(phone, R.id.btnOK);
        await("phone changed", phone::isFinishing);
        result(page, phone);
        assertEquals("13900000003", text(page, R.id.tv_phone));
        Activity gender = next(tap(page, R.id.layout_gender));
        tap(gender, R.id.layout_female);
        result(page, gender);
        assertEquals(page.getString(R.string.female), text(page, R.id.tv_gender));
        assertEquals(2, MyUser.getUser().getGender());
        assertEquals("13900000003", MyUser.getUser().getMobilePhone()); // still, after the gender was saved
    }

    // ---------------------------------------------------------------- the checks the jobs rest on

    @Test
    public void registerRefusesWhatTheCodeChecks() throws Exception {
        Activity reg = next(tap(next(tap(settings(), R.id.setting_account_management_area)), R.id.btn_right));
        type(reg, R.id.txtMobile, "2380000000");
        tap(reg, R.string.send_code);
        assertEquals(reg.getString(R.string.input_right_phone), toast());
        type(reg, R.id.txtMobile, A);
        type(reg, R.id.txtVCode, "123456");
        tap(reg, R.string.regist_account);
        assertEquals(reg.getString(R.string.input_password), toast());
        type(reg, R.id.txtPassword, "secret1");
        tap(reg, R.string.regist_account);
        awaitToast("验证码错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(MyUser.getToken());
        assertNull(MyUser.getUser());
    }

    @Test
    public void phoneModifyRecoversFromErrors() throws Exception {
        user(A, "secret1");
        user(B, "secret2");
        Activity phone = next(tap(next(login(settings(), A, "secret1")), R.id.layout_phone));
        type(phone, R.id.txtMobile, B);
        tap(phone, R.id.btnSendVCode);
        awaitToast("该手机号已被绑定");
        type(phone, R.id.txtMobile, "13900000003");
        tap(phone, R.id.btnSendVCode);
        type(phone, R.id.txtVCode, "000000".equals(code("13900000003", 5)) ? "111111" : "000000");
        tap(phone, R.id.btnOK);
        awaitToast("验证码错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(phone.isFinishing());
    }

    // ---------------------------------------------------------------- the app, as a user drives it

    /** From the launcher: the splash hands on to the main screen. */
    static Activity main() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return next(build(launcher));
    }

    static Activity settings() throws Exception {
        return next(tap(main(), R.id.rl_setting));
    }

    /** Fills RegisterActivity (Settings' account row, then LoginActivity's register button) and taps register. */
    Activity register(Activity settings, String phone, String password) throws Exception {
        Activity reg = next(tap(next(tap(settings, R.id.setting_account_management_area)), R.id.btn_right));
        type(reg, R.id.txtMobile, phone);
        tap(reg, R.string.send_code);
        type(reg, R.id.txtVCode, code(phone, 1));
        type(reg, R.id.txtPassword, password);
        return tap(reg, R.string.regist_account);
    }

    /** The code the server made for this phone and validateType (it logs it, as there is no SMS). */
    String code(String phone, int type) {
        String line = "verification code for " + phone + " (validateType " + type + "): ";
        await(line, () -> server.log().stream().anyMatch(l -> l.startsWith(line)));
        return server.lastCode();
    }

    /** Types into LoginActivity (opened from Settings' account row unless given) and taps login. */
    static Activity login(Activity from, String phone, String password) throws Exception {
        Activity login = from instanceof LoginActivity ? from : next(tap(from, R.id.setting_account_management_area));
        type(login, R.id.txtMobile, phone);
        type(login, R.id.txtPassword, password);
        assertTrue(login.findViewById(R.id.btnLogin).performClick()); // the page may open before GetCurrentUser's answer
        return login;
    }

    static void assertPage(Activity page, String nick, String phone, String gender, String score) {
        await("page of " + nick, () -> text(page, R.id.tv_phone).equals(phone));
        assertEquals(nick, text(page, R.id.tv_nick_name));
        assertEquals(gender, text(page, R.id.tv_gender));
        assertEquals(score, text(page, R.id.tv_score));
    }

    /** A user made through the server's own endpoints (the test's call, not the app's). */
    void user(String phone, String password) throws Exception {
        post("UMS/UM/CreateVCodeByMobile", "MobilePhone=" + phone + "&validateType=1");
        post("UMS/UM/ReigsterByMobile", "MobilePhone=" + phone + "&Password=" + SecurityUtils.md5(password) + "&VCode=" + code(phone, 1));
    }

    static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiHttpClient.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"Code\":200"));
    }

    /** Taps the view with this id, or the one whose text is this string, and lets the app answer. */
    static Activity tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            ArrayList<View> found = new ArrayList<>();
            String text = a.getString(id);
            a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View each : found) if (((TextView) each).getText().toString().equals(text)) v = each;
        }
        assertTrue("view " + id, v.performClick());
        run(200);
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(toast()));
    }

    /** Launches the activity the app started last, once it has. */
    static Activity next(Activity from) throws Exception {
        await("next of " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        return build(shadowOf(from).getNextStartedActivity());
    }

    static Activity build(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        run(200);
        return a;
    }

    /** Hands a finished activity's result to the one that started it for a result. */
    static void result(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Runs the main looper and the app's threads for about ms milliseconds. */
    static void run(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) run(50);
        assertTrue(what, done.getAsBoolean());
    }
}
