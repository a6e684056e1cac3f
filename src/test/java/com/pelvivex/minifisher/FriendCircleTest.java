/*
 * Robolectric tests that drive the catch-posting screen (ReleaseActivity) end to end against a
 * local HTTP server on port 8081. setUp starts that server, registers one account through its
 * endpoints, seeds a GPS fix and registers a documents provider so that gallery picks can resolve.
 * Each test reaches the posting screen either from the launcher, following each started intent
 * with next, or through signedInRelease. It then fills in the text and attaches JPEGs that jpeg
 * writes to external storage and that are handed back as activity results. It taps send, pumps the
 * main looper with waitFor until the screen finishes, and reads the posts back from the server
 * with myPosts. MyUser's static sign-in and ApiHttpClient's request queue outlive a single test,
 * so setUp resets both before anything else runs.
 */
package com.pelvivex.minifisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivex.minifisher.http.ApiHttpClient;
import com.pelvivex.minifisher.login.LoginActivity;
import com.pelvivex.minifisher.service.MyUser;
import com.pelvivex.minifisher.side.ReleaseActivity;
import com.pelvivex.minifisher.util.SecurityUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Posting a catch (ReleaseActivity) from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendCircleTest {

    /**
     * Credentials of the one account setUp registers: signIn types them as they are, while
     * register sends the password MD5-hashed.
     */
    static final String PHONE = "13800000010", PASSWORD = "fish10";
    /**
     * A new server is created for each test and stopped in tearDown; its log() holds one line per
     * request, and its lastCode() returns the latest verification code it issued.
     */
    server.AppServer server;

    @Before
    public void setUp() throws Exception {
        // Copies Android log output to stdout; ShadowLog also keeps the entries by tag, and the
        // network failure test waits on one of them.
        ShadowLog.stream = System.out;
        MyUser.logout(); // the app keeps its preferences in a static: sign out what an earlier test left
        // The server has to be listening before register, which posts to it directly rather than
        // through the app.
        server = startServer();
        register(server);
        Application app = RuntimeEnvironment.getApplication();
        // The posting screen locates itself, so fine location is granted and GPS is given a last
        // known fix at 29.87, 121.55; the tests later find these same coordinates in the posted
        // Lat and Lon.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.87);
        fix.setLongitude(121.55);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The host's document picker: ExternalStorageProvider answers the "open document" intent.
        ProviderInfo docs = new ProviderInfo();
        docs.authority = "com.android.externalstorage.documents";
        docs.packageName = "com.android.externalstorage";
        docs.name = "ExternalStorageProvider";
        // Together with the PROVIDER_INTERFACE intent filter, this lets the package manager
        // resolve the externalstorage authority that pickFromGallery's document URIs name.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(docs);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(docs.packageName, docs.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    @After
    public void tearDown() {
        // The field is null when startServer threw in setUp, so there is nothing to stop.
        if (server != null) server.stop();
    }

    @Test
    public void postTwiceFromAppStart() throws Exception {
        // The app starts from its launcher intent, as a user would open it, rather than from a
        // directly built activity.
        Activity main = AppStartTest.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        main.findViewById(R.id.rl_release).performClick();
        // Signed out, the release button starts a screen that in turn starts the login screen;
        // signIn returns whatever login hands on to, and the cast requires that to be
        // ReleaseActivity.
        ReleaseActivity release = (ReleaseActivity) signIn(next(next(main)));
        // first post: the place located and reverse-geocoded (no address found here), a large gallery photo and a camera photo
        TextView place = release.findViewById(R.id.tv_gps);
        // tv_gps stays empty until the place is resolved; with no address found, it shows
        // unknown_point.
        waitFor(() -> place.getText().length() > 0, 5000);
        assertEquals(release.getString(R.string.unknown_point), place.getText().toString());
        ((EditText) release.findViewById(R.id.et_content)).setText("两条鲫鱼");
        pickFromGallery(release, "big.jpg", 640, 480, true);
        takePhoto(release, 200, 150);
        // The noisy 640x480 source is shown to be over 200 KB, so the size check on the uploaded
        // copy further down proves that the app shrank it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg").length() > 200 * 1024);
        release.findViewById(R.id.btn_right).performClick();
        // Finishing is the screen's success signal; 20 seconds leaves room for two uploads and the
        // post.
        waitFor(release::isFinishing, 20000);
        assertEquals(release.getString(R.string.success_to_upload), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());

        // second post: signed in now; the place picked in SharePlaceGPSActivity
        main.findViewById(R.id.rl_release).performClick();
        // The first run left a token in MyUser, so this time the button opens ReleaseActivity
        // directly, with no login in between.
        release = (ReleaseActivity) next(main);
        TextView place2 = release.findViewById(R.id.tv_gps);
        waitFor(() -> place2.getText().length() > 0, 5000);
        release.findViewById(R.id.layout_gps).performClick();
        // Tapping layout_gps starts the place picker for a result; it is built by hand from that
        // intent's class name.
        ShadowActivity.IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Class.forName(pick.intent.getComponent().getClassName())
                .asSubclass(Activity.class), pick.intent).setup().get();
        idle(500); // the picker's own fix
        ((EditText) picker.findViewById(R.id.et_address)).setText("东钱湖南岸");
        picker.findViewById(R.id.tv_right).performClick();
        assertTrue(picker.isFinishing());
        // Feeds the picker's result code and intent back to the posting screen, which shows the
        // typed address in tv_gps.
        shadowOf(release).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("东钱湖南岸", place2.getText().toString());
        ((EditText) release.findViewById(R.id.et_content)).setText("一条翘嘴");
        pickFromGallery(release, "small.jpg", 100, 80, false);
        release.findViewById(R.id.btn_right).performClick();
        waitFor(release::isFinishing, 20000);

        // myPosts lists hx1's posts with the newest first, so index 0 is the second post.
        JSONArray items = myPosts(); // newest first
        assertEquals(2, items.length());
        JSONObject second = items.getJSONObject(0), first = items.getJSONObject(1);
        assertEquals("一条翘嘴", second.getString("Content"));
        assertEquals("东钱湖南岸", second.getString("LocalAdd"));
        // The hand-picked address replaces only the place text; the post still carries the seeded
        // GPS latitude.
        assertEquals(29.87, second.getDouble("Lat"), 1e-6);
        assertEquals(1, second.getJSONArray("Photoes").length());
        assertEquals("两条鲫鱼", first.getString("Content"));
        // The first post's LocalAdd equals the text tv_gps showed, which is the unknown_point
        // string.
        assertEquals(place.getText().toString(), first.getString("LocalAdd"));
        assertEquals(121.55, first.getDouble("Lon"), 1e-6);
        JSONArray photos = first.getJSONArray("Photoes");
        assertEquals(2, photos.length());
        // Photoes holds URLs in the order the photos were added: the gallery photo first, the
        // camera photo second.
        byte[] big = get(photos.getString(0));
        assertTrue("compressed to " + big.length, big.length > 0 && big.length < 200 * 1024);
        assertTrue(get(photos.getString(1)).length > 0);
        // Each successful post makes exactly one ScoreAdd request, so two posts give a count of
        // two.
        assertEquals(2, server.log().stream().filter("POST /UMS/UM/ScoreAdd"::equals).count());
    }

    @Test
    public void missingPhotoOrTextIsRefusedAndEachShareRowTogglesItsOwnSwitch() throws Exception {
        ReleaseActivity release = signedInRelease();
        release.findViewById(R.id.btn_right).performClick();
        // Tapping send with neither a photo nor any text yields the photo toast.
        assertEquals(release.getString(R.string.select_photo), ShadowToast.getTextOfLatestToast()); // no photo outranks the rest
        pickFromGallery(release, "one.jpg", 40, 30, false);
        release.findViewById(R.id.btn_right).performClick();
        assertEquals(release.getString(R.string.input_introduce), ShadowToast.getTextOfLatestToast());
        // Gives any request the refused taps might have started time to reach the server before
        // checking that no upload (PUT) and no post were made.
        idle(500);
        assertTrue(server.log().stream().noneMatch(l -> l.startsWith("PUT") || l.contains("SendFriendCircle")));

        int tx = R.id.img_if_sendTX, wb = R.id.img_if_sendWB;
        // Only the TX row is tapped; its icon turns to close_icon while the WB icon stays
        // open_icon, so each row drives its own switch.
        release.findViewById(R.id.layout_if_sendTX).performClick();
        // getCreatedFromResId gives the drawable resource that the background was inflated from.
        assertEquals(R.drawable.close_icon, shadowOf(release.findViewById(tx).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.open_icon, shadowOf(release.findViewById(wb).getBackground()).getCreatedFromResId());
        release.findViewById(R.id.layout_if_sendWB).performClick();
        assertEquals(R.drawable.close_icon, shadowOf(release.findViewById(wb).getBackground()).getCreatedFromResId());
    }

    @Test
    public void photosPostedTogetherGetTheirOwnObjects() throws Exception {
        ReleaseActivity release = signedInRelease();
        ((EditText) release.findViewById(R.id.et_content)).setText("九张");
        // Widths 40 to 48 give each photo a distinct width, so each uploaded object can be matched
        // to its pick.
        for (int i = 0; i < 9; i++) pickFromGallery(release, "p" + i + ".jpg", 40 + i, 30, false);
        idle(100);
        ViewGroup grid = release.findViewById(R.id.egv);
        assertEquals(9, grid.getChildCount());
        // With nine photos the grid has no "+" tile, so its last child is the ninth photo; tapping
        // that photo opens a dialog without the gallery choice.
        grid.getChildAt(8).findViewById(R.id.img_photo).performClick(); // the ninth photo, no add tile: asks to delete it
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery));
        ShadowDialog.getLatestDialog().cancel();
        release.findViewById(R.id.btn_right).performClick();
        waitFor(release::isFinishing, 20000);
        JSONArray photos = myPosts().getJSONObject(0).getJSONArray("Photoes");
        assertEquals(9, photos.length());
        // Each photo is fetched and decoded; for example, index 3 must decode to a width of 43.
        for (int i = 0; i < 9; i++) // each object is its own photo: 40, 41, ... 48 pixels wide
            assertEquals(40 + i, android.graphics.BitmapFactory.decodeByteArray(get(photos.getString(i)), 0,
                    get(photos.getString(i)).length).getWidth());
    }

    @Test
    public void networkFailureOrFailedUploadIsNotReportedAsSuccess() throws Exception {
        ReleaseActivity release = signedInRelease();
        ((EditText) release.findViewById(R.id.et_content)).setText("没发出去");
        pickFromGallery(release, "one.jpg", 40, 30, false);
        // Kept so that the finally block can restore it; the test redirects the post URL through
        // this property.
        String url = System.getProperty("minifisher.friend_circle_url");
        int closed;
        // Binding port 0 takes a free loopback port, and closing the socket leaves nothing
        // listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        System.setProperty("minifisher.friend_circle_url", "http://127.0.0.1:" + closed + "//FCS/FriendCircle/SendFriendCircle");
        try {
            release.findViewById(R.id.btn_right).performClick();
            // until BaseTask has judged the task's reply
            waitFor(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.startsWith("isValid:")), 15000);
            idle(200);
        } finally {
            // Restored even if the wait times out, so the rest of this test and any later test
            // post to the real server again.
            System.setProperty("minifisher.friend_circle_url", url);
        }
        String success = release.getString(R.string.success_to_upload);
        assertFalse(success.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(release.isFinishing());
        // A failed post awards no score.
        assertFalse(server.log().contains("POST /UMS/UM/ScoreAdd"));

        // one of two uploads fails: its photo was removed from the phone after it was picked
        ReleaseActivity again = signedInRelease();
        ((EditText) again.findViewById(R.id.et_content)).setText("也没发出去");
        pickFromGallery(again, "kept.jpg", 40, 30, false);
        pickFromGallery(again, "removed.jpg", 40, 30, false);
        // Deleting the file after it was picked makes that photo's upload fail while the other one
        // can still succeed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/removed.jpg").delete());
        again.findViewById(R.id.btn_right).performClick();
        // Two PUT lines mean both uploads were attempted before the outcome is checked.
        waitFor(() -> server.log().stream().filter(l -> l.startsWith("PUT")).count() == 2, 10000);
        idle(1500);
        assertFalse(success.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // No post is sent while any upload has failed.
        assertFalse(server.log().stream().anyMatch(l -> l.contains("SendFriendCircle")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertEquals(again.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());

        // the photo put back, the next tap posts both
        jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/removed.jpg"), 40, 30, false);
        again.findViewById(R.id.btn_right).performClick();
        waitFor(again::isFinishing, 20000);
        assertEquals(2, myPosts().getJSONObject(0).getJSONArray("Photoes").length());
    }

    @Test
    public void registeredUsersPostAndFindOnlyTheirOwnFootprints() throws Exception {
        Activity main = AppStartTest.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        String[] phones = {"13912340011", "13912340012"};
        for (int u = 0; u < 2; u++) {
            // Each new user gets the next hx number after the setUp user, and that id is used in
            // the URL check below.
            String phone = phones[u], hx = "hx" + (u + 2); // hx1 is the user setUp made
            main.findViewById(R.id.rl_release).performClick();
            // On the login screen, btn_right leads to registration.
            Activity reg = next(AccountTest.tap(next(next(main)), R.id.btn_right));
            AccountTest.type(reg, R.id.txtMobile, phone);
            AccountTest.tap(reg, R.string.send_code);
            // Waits until the server has logged a code for this phone before reading it with
            // lastCode.
            waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("verification code for " + phone)), 5000);
            AccountTest.type(reg, R.id.txtVCode, server.lastCode());
            AccountTest.type(reg, R.id.txtPassword, PASSWORD);
            Activity page = next(AccountTest.tap(reg, R.string.regist_account));
            // The expected nickname ends in the phone's last four digits, since substring(7) of an
            // 11-digit number keeps four.
            AccountTest.assertPage(page, "钓友" + phone.substring(7), phone, "", "0");
            main.findViewById(R.id.rl_release).performClick();
            ReleaseActivity release = (ReleaseActivity) next(main);
            ((EditText) release.findViewById(R.id.et_content)).setText("鱼" + u);
            pickFromGallery(release, "p" + u + ".jpg", 100, 80, false);
            release.findViewById(R.id.btn_right).performClick();
            waitFor(release::isFinishing, 20000);
            main.findViewById(R.id.rl_footprint).performClick();
            // The footprint list must show exactly one row, this user's own post, even for the
            // second user after the first has posted.
            ListView list = next(main).findViewById(R.id.xlv_place);
            waitFor(() -> FootPrintTest.rows(list).size() == 1, 5000);
            assertEquals("鱼" + u, FootPrintTest.text(FootPrintTest.rows(list).get(0), R.id.tv_name));
            String photo = new JSONObject(call("FCS/FriendCircle/GetMyFriendCircleList", "UserID=" + hx)).getJSONObject("Data")
                    .getJSONArray("Items").getJSONObject(0).getJSONArray("Photoes").getString(0);
            // The stored photo's URL path must contain /cn/, then eight digits, then this user's
            // hx id and an underscore.
            assertTrue(photo, photo.matches(".*/cn/\\d{8}/" + hx + "_.*"));
            // Signing out lets the next round register and sign in as a new user.
            page.findViewById(R.id.btn_logout).performClick();
        }
    }

    /** A ReleaseActivity after signing in on the app's LoginActivity, its place located. */
    static ReleaseActivity signedInRelease() throws Exception {
        // With a token already held, ReleaseActivity is built directly; otherwise LoginActivity is
        // given the extra intent=ReleaseActivity and signIn returns the screen it hands on to.
        ReleaseActivity release = (ReleaseActivity) (MyUser.getToken() != null
                ? Robolectric.buildActivity(ReleaseActivity.class).setup().get()
                : signIn(Robolectric.buildActivity(LoginActivity.class,
                        new Intent().putExtra("intent", "ReleaseActivity")).setup().get()));
        // Callers get the screen only once its place is shown, so later taps do not race the
        // locating.
        waitFor(() -> ((TextView) release.findViewById(R.id.tv_gps)).getText().length() > 0, 5000);
        return release;
    }

    // ------------------------------------------------------------------ helpers

    static server.AppServer startServer() throws Exception {
        ApiHttpClient.init(); // a new request queue: an earlier test's undelivered reply holds back its URL in the old one
        // Retries binding port 8081 every 200 ms in case an earlier test's server still holds it;
        // the 151st failure (i == 150, after about 30 seconds) is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new server.AppServer(8081, null, null).start();
            } catch (java.net.BindException e) {
                if (i == 150) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Registers through the server's own endpoints, as RegisterActivity sends them; returns the token. */
    static String register(server.AppServer server) throws Exception {
        // Asks for a code first so that lastCode has one to send with the registration.
        call("UMS/UM/CreateVCodeByMobile", "MobilePhone=" + PHONE + "&validateType=1");
        return new JSONObject(call("UMS/UM/ReigsterByMobile", "MobilePhone=" + PHONE + "&Password="
                + SecurityUtils.md5(PASSWORD) + "&LoginType=&VCode=" + server.lastCode())).getJSONObject("Data").getString("Token");
    }

    /** Signs in on the app's LoginActivity and returns the screen it hands on to. */
    static Activity signIn(Activity login) throws Exception {
        ((EditText) login.findViewById(R.id.txtMobile)).setText(PHONE);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // The screen login hands on to is reached through next, which waits for it to be started.
        return next(login);
    }

    /** Launches the activity the given one started. */
    static Activity next(Activity from) throws Exception {
        ShadowActivity shadow = shadowOf(from);
        // Robolectric only records a started intent without launching it, so this waits until one
        // appears, then builds it.
        waitFor(() -> shadow.peekNextStartedActivity() != null, 10000);
        Intent intent = shadow.getNextStartedActivity();
        // The class comes from the intent's component name, and create runs onCreate.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        // as Android does, an activity that finishes in onCreate goes no further
        return c.get().isFinishing() ? c.get() : c.start().postCreate(null).resume().visible().get();
    }

    /**
     * Pumps the main looper in 50 ms steps of virtual time, sleeping 20 ms of real time between
     * steps so background threads such as HTTP can progress; it fails with "timed out" on
     * wall-clock time, and it returns at once if the condition already holds.
     */
    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Passes real wall-clock time while still running the looper; the timeout gets a one-second
     * margin so the wait itself never fails.
     */
    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /** Taps the grid's "+" tile, then the dialog's choice; returns the intent the app started for a result. */
    static ShadowActivity.IntentForResult choose(Activity release, int choice) throws Exception {
        // Lets pending main-thread work settle before the grid's children are read.
        idle(100);
        ViewGroup grid = release.findViewById(R.id.egv);
        // The last child is the "+" tile while fewer than nine photos are attached.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img_photo).performClick();
        // choice is the dialog's view id, tvGallery or tvCamera.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ShadowActivity.IntentForResult started = shadowOf(release).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /**
     * The file is written after the picker intent has been started and is returned as a document
     * URI under primary:DCIM, which the registered provider resolves.
     */
    static void pickFromGallery(Activity release, String name, int w, int h, boolean noisy) throws Exception {
        ShadowActivity.IntentForResult picker = choose(release, R.id.tvGallery);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        jpeg(file, w, h, noisy);
        Intent data = new Intent().setData(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                "primary:DCIM/" + name));
        shadowOf(release).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    static void takePhoto(Activity release, int w, int h) throws Exception {
        ShadowActivity.IntentForResult camera = choose(release, R.id.tvCamera);
        // The camera intent names the output in EXTRA_OUTPUT; the JPEG is written at that path,
        // and the result carries no data intent.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()), w, h, false);
        shadowOf(release).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** A JPEG photo; noise makes it large (well over 200 KB at 640x480). */
    static void jpeg(File file, int w, int h, boolean noisy) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Seeded with the width, so the same width always gives the same noise.
        Random random = new Random(w);
        int[] pixels = new int[w * h];
        // Noise gives a random opaque colour per pixel; otherwise each pixel is a fixed opaque
        // base plus its column index (w=40, i=41 is column 1, so base+1).
        for (int i = 0; i < pixels.length; i++) pixels[i] = noisy ? 0xFF000000 | random.nextInt() : 0xFF2060A0 + i % w;
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At quality 100, random noise barely compresses, which is what makes the noisy file
            // large.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    static String call(String path, String form) throws IOException {
        // Sends the form as a URL-encoded POST and returns the reply as UTF-8; an error status
        // makes getInputStream throw IOException.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8081/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads the whole body at the URL, such as an uploaded photo.
     */
    static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The signed-in user's posts as the server lists them (the first user's HX account is hx1). */
    static JSONArray myPosts() throws Exception {
        // Items under Data, for the setUp user hx1.
        return new JSONObject(call("FCS/FriendCircle/GetMyFriendCircleList", "UserID=hx1")).getJSONObject("Data")
                .getJSONArray("Items");
    }
}
