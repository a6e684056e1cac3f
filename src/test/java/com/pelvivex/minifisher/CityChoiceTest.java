/*
 * Drives the city picker reached from the fishing points screen under Robolectric, against a local
 * app server started for each test and a device position set in setUp. chooseCity taps the city
 * label, checks the started intent's action, opens SelectCityActivity through BleRig, lets a
 * Choice act in it, hands its result back and waits until the server log counts one more
 * GetFishingPointList call. Server start, positioning, screen opening, row reading and the waits
 * all come from FishingPointTest by static import, so both classes share port 8081 and the same
 * polling. The token is set through MyUser's static setter, so it is cleared both before and after
 * each test.
 */
package com.pelvivex.minifisher;

import static com.pelvivex.minifisher.FishingPointTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivex.minifisher.db.DbHelper;
import com.pelvivex.minifisher.fishing.FishingPointActivity;
import com.pelvivex.minifisher.fishing.SelectCityActivity;
import com.pelvivex.minifisher.service.MyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The city picker from the fishing points screen: hot cities, the A–Z list, the filter, the GPS city; the list
 *  of the chosen city, page by page and sorted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FishingPointTest.CityGeocoder.class)
public class CityChoiceTest {

    /**
     * Started in setUp and stopped in tearDown, so the port is free again for the next test's
     * startServer.
     */
    server.AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        MyUser.setToken(null);
        // locate returns only once the app has stored a cityid preference, so each test starts
        // with the app already placed here; the Geocoder shadow resolves this position to 宁波.
        locate(29.87, 121.55);
    }

    @After
    public void tearDown() {
        // Clearing the token keeps one test's signed-in user from carrying over to the next, which
        // registers its own phone number.
        MyUser.setToken(null);
        server.stop();
    }

    /** tvCity → the picker; `choose` picks in it; its result goes back to the fishing points screen. */
    interface Choice {
        void pick(SelectCityActivity picker) throws Exception;
    }

    static void chooseCity(server.AppServer s, FishingPointActivity fp, Choice choice) throws Exception {
        // The count is taken before the click so the wait is relative: e.g. after
        // openFishingPoints before is 1, and the picker's result must lead to a second list
        // request.
        long before = calls(s, "GetFishingPointList");
        fp.findViewById(R.id.tvCity).performClick();
        // peekNextStartedActivityForResult reads the intent without removing it from the shadow's
        // queue.
        assertEquals("lovefishing.selectCity", shadowOf(fp).peekNextStartedActivityForResult().intent.getAction());
        ActivityController<SelectCityActivity> picker = BleRig.open(fp, SelectCityActivity.class);
        choice.pick(picker.get());
        BleRig.back(picker, fp); // Android's order: restart, the result, resume
        // The cast binds to before alone, turning the long count into the int that awaitList
        // takes.
        awaitList(s, (int) before + 1);
    }

    /** In the picker: types the filter, taps the one city it leaves. */
    static void pick(SelectCityActivity picker, String keyword) throws Exception {
        // Position 0 of this list is its header, so a filter that leaves exactly one city gives a
        // count of 2 with that city at position 1.
        ListView all = picker.findViewById(R.id.listView1);
        ((EditText) picker.findViewById(R.id.txtKeyword)).setText(keyword);
        // idleUntil gives up after its rounds without failing, so a keyword that leaves more or
        // fewer cities shows up later, at getView or at the caller's asserts.
        idleUntil(() -> all.getAdapter().getCount() == 2);
        TextView name = all.getAdapter().getView(1, null, all).findViewById(R.id.textViewName);
        // performItemClick takes the clicked view, its position and its id; here the view is the
        // name view of a freshly built row.
        all.performItemClick(name, 1, all.getAdapter().getItemId(1));
    }

    @Test
    public void aCityIsChosenAndTheListFollows() throws Exception {
        // The points are created as a signed-in user, then the token is cleared so the fishing
        // points screen opens without that user's session.
        signIn(server, "13900000021");
        String pic = photo("p.jpg");
        // 115 and 87 are the region ids the list filters on; choosing 杭州 below stores 87 as the
        // user's city id.
        createPoint("宁波的点", 29.88, 121.55, "115", pic);
        createPoint("杭州的点", 30.25, 120.16, "87", pic);
        MyUser.setToken(null);
        FishingPointActivity fp = openFishingPoints(server);
        // Only the 宁波 point shows: the list follows the located city, and a point 0.01° north of
        // 29.87 lies 1.1km from the device.
        assertEquals("宁波的点|距您 1.1km;", rows(fp));

        chooseCity(server, fp, picker -> {
            assertEquals("宁波", ((TextView) picker.findViewById(R.id.textView1)).getText().toString()); // the GPS city
            GridView hot = picker.findViewById(R.id.gridView1);
            assertEquals(6, hot.getAdapter().getCount());
            ListView all = picker.findViewById(R.id.listView1);
            assertEquals(10 + 1, all.getAdapter().getCount()); // every city, after the header
            // The keyword "hz" leaves 杭州 alone, as the assertions after the picker closes show.
            pick(picker, "hz");
        });
        assertEquals("杭州", ((TextView) fp.findViewById(R.id.tvCity)).getText().toString());
        // Distances are still measured from the device in 宁波, so changing city changes which rows
        // appear but not where 距您 is measured from.
        assertEquals("杭州的点|距您 140.3km;", rows(fp));
        assertEquals("87", MyUser.getCityId());

        // Tapping the GPS row undoes the manual choice: label and rows go back to the located
        // city.
        chooseCity(server, fp, picker -> picker.findViewById(R.id.layout_gps).performClick());
        assertEquals("宁波", ((TextView) fp.findViewById(R.id.tvCity)).getText().toString());
        assertEquals("宁波的点|距您 1.1km;", rows(fp));
    }

    @Test
    public void aChosenCityListsEachPointOnceAndSortingKeepsIt() throws Exception {
        signIn(server, "13900000022");
        String pic = photo("p.jpg");
        createPoint("宁波的点", 29.88, 121.55, "115", pic);
        // 21 points, one more than a first page of 20 rows, each 0.01° of longitude further west
        // so no two share a distance.
        for (int i = 0; i < 21; i++) createPoint("杭州点" + i, 30.25, 120.16 - i * 0.01, "87", pic);
        MyUser.setToken(null);
        FishingPointActivity fp = openFishingPoints(server);
        chooseCity(server, fp, picker -> pick(picker, "hz"));
        ListView list = fp.findViewById(R.id.listView1);
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // the footer: more
        // Three requests so far: the first page on opening, the chosen city's first page, and this
        // second page.
        awaitList(server, 3);
        List<String> shown = Arrays.asList(rows(fp).split(";"));
        // A set as large as the list proves no row repeats across the two pages: 20 + 1 rows, 21
        // distinct.
        assertEquals(21, new HashSet<>(shown).size());
        assertEquals(21, shown.size());
        fp.findViewById(R.id.tvSortDistance).performClick();
        awaitList(server, 4); // the phone's fix arrives meanwhile
        fp.findViewById(R.id.tvSortHot).performClick();
        awaitList(server, 5);
        // Five requests in all (open, pick, more, distance sort, hot sort); both sorts reload
        // within 杭州 instead of falling back to the located city.
        assertEquals("杭州", ((TextView) fp.findViewById(R.id.tvCity)).getText().toString());
        assertTrue(rows(fp), rows(fp).startsWith("杭州点20|距您 158.7km;")); // from the phone's position
        assertFalse(rows(fp), rows(fp).contains("宁波"));
        assertEquals(5, calls(server, "GetFishingPointList"));
    }

    @Test
    public void relocateAfterLocationIsTurnedOnAsksForAFix() throws Exception {
        FishingPointActivity fp = openFishingPoints(server);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, opening the picker sends the user to the system location
        // settings, as asserted next.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        fp.findViewById(R.id.tvCity).performClick();
        SelectCityActivity picker = BleRig.open(fp, SelectCityActivity.class).get();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // the user turns location on
        // Counted before the tap so the assertion needs exactly one more GPS listener, whatever
        // the app had already registered.
        int asked = shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        ArrayList<View> relocate = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(relocate, "重新定位", View.FIND_VIEWS_WITH_TEXT);
        relocate.get(0).performClick();
        assertEquals(asked + 1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // locate answers the request the tap made and waits until the app has stored a cityid.
        locate(29.87, 121.55);
    }

    @Test
    public void aNewHelperKeepsTheDatabaseThatIsThere() {
        // The row is written through one helper and closed, then read through a second helper on
        // the same context; finding it shows that opening again neither recreates nor empties the
        // city table.
        DbHelper first = new DbHelper(RuntimeEnvironment.getApplication());
        first.getWritableDatabase().execSQL("INSERT INTO city (Name, AreaType) VALUES (?, 2)", new Object[] {"新城"});
        first.close();
        assertTrue(new DbHelper(RuntimeEnvironment.getApplication()).findCitie("新城").moveToFirst());
    }
}
