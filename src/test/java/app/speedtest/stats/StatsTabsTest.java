/*
 * Checks the map-and-stats and history tabs against results written straight into the database.
 * store() inserts a SpeedTest and records it, with its new id, in `stored` in insertion order.
 * Tests then build MainActivity, optionally with location permission. runUntil pumps the main
 * looper until the asynchronously loaded markers or stats appear. The expected counts, percentages
 * and orders all follow from the three fixed results in storeThree.
 */
package app.speedtest.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.speedtest.model.SpeedTest;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class StatsTabsTest {
    Application app;
    /**
     * Kept in insertion order, so stored.get(i) is the i-th call to store.
     */
    List<SpeedTest> stored = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SpeedTestDatabase.getInstance(app).clearAllTables();
    }

    SpeedTest store(long time, double latitude, double longitude, int connectionType, long download, long upload) {
        SpeedTest speedTest = new SpeedTest();
        speedTest.time = time;
        speedTest.latitude = latitude;
        speedTest.longitude = longitude;
        speedTest.connectionType = connectionType;
        speedTest.latency = 20;
        speedTest.downloadSpeed = download;
        speedTest.uploadSpeed = upload;
        // The id returned by the insert is kept, so markers and history items can be matched to
        // it.
        speedTest.id = SpeedTestDatabase.getInstance(app).speedTestDao().insert(speedTest);
        stored.add(speedTest);
        return speedTest;
    }

    void storeThree() {
        // Times 1000, 3000, 2000: newest first gives indices 1, 2, 0. Connection types 0 (mobile)
        // and 1 (wifi) give 1 of 3 on cell and 2 of 3 on wifi. The first two points lie 0.001
        // degrees apart and the third far away.
        store(1000, 52.0, 13.0, 0, 5000, 1000);
        store(3000, 52.001, 13.001, 1, 90000, 20000);
        store(2000, 48.0, 2.0, 1, 30000, 8000);
    }

    MainActivity start(boolean locationPermission) {
        if (locationPermission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(20);
            // Sleeping and then idling lets background loads finish and post their results to the
            // UI. Gives up after 20 seconds, leaving the assertions to fail.
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mapTabShowsAMarkerPerResultAndTheTopStats() throws Exception {
        storeThree();
        MainActivity activity = start(true);
        MapAndStatsFragment map = activity.mapFragment;
        runUntil(() -> map.mapManager != null && map.mapManager.markers.size() == 3
                && text(map.rootView, R.id.tvTopStatsPercenteWifiValue).endsWith("%"));

        assertEquals(3, map.mapManager.markers.size());
        assertEquals("3", text(map.rootView, R.id.tvTopStatsTestsValue));
        // The two nearby results count as one place, so three tests make two places. 1/3 and 2/3
        // round to 33% and 67%.
        assertEquals("2", text(map.rootView, R.id.tvTopStatsPlacesValue));
        assertEquals("33%", text(map.rootView, R.id.tvTopStatsPercenteCellValue));
        assertEquals("67%", text(map.rootView, R.id.tvTopStatsPercenteWifiValue));
        assertEquals(View.GONE, map.noPermissionCard.getVisibility());
        assertEquals(View.GONE, map.gpsSwitchedOnCard.getVisibility());
    }

    @Test
    public void bestAndWorstKeepOneResultAndAreRemembered() throws Exception {
        storeThree();
        MainActivity activity = start(true);
        MapAndStatsFragment map = activity.mapFragment;
        runUntil(() -> map.mapManager != null && map.mapManager.markers.size() == 3);

        map.bestResultView.performClick();
        runUntil(() -> map.mapManager.markers.size() == 1);
        // Best is stored[1] with the highest download (90000). Worst is stored[0] with the lowest
        // (5000).
        assertEquals(Arrays.asList(stored.get(1).id), new ArrayList<>(map.mapManager.markers.keySet()));
        map.worstResultView.performClick();
        runUntil(() -> map.mapManager.markers.containsKey(stored.get(0).id));
        assertEquals(Arrays.asList(stored.get(0).id), new ArrayList<>(map.mapManager.markers.keySet()));

        // The chosen filter is saved in preferences, so a freshly built activity starts with only
        // the worst result on its map.
        assertEquals(AppPreferences.ResultFilter.WORST, AppPreferences.getInstance().getResultFilter());
        MapAndStatsFragment again = start(true).mapFragment;
        runUntil(() -> again.mapManager != null && again.mapManager.markers.size() == 1);
        assertEquals(Arrays.asList(stored.get(0).id), new ArrayList<>(again.mapManager.markers.keySet()));
    }

    @Test
    public void bestAndWorstOfNoResultsAreNone() throws Exception {
        List<SpeedTest> loaded = new ArrayList<>();
        SpeedTestStats.SpeedTestCallback callback = loaded::add;
        SpeedTestStats stats = new SpeedTestStats(SpeedTestDatabase.getInstance(app).speedTestDao());
        stats.loadBestSpeedTest(callback);
        stats.loadWorstSpeedTest(callback);
        runUntil(() -> loaded.size() == 2);
        // With an empty table, each load calls back with null, so the list holds two nulls.
        assertEquals(Arrays.asList(null, null), loaded);
    }

    @Test
    public void withoutLocationPermissionTheCardOpensTheAppSettingsAndWithGpsOffItsCardShows() {
        MainActivity activity = start(false);
        MapAndStatsFragment map = activity.mapFragment;
        assertEquals(View.VISIBLE, map.noPermissionCard.getVisibility());
        map.rootView.findViewById(R.id.btSettingsPermissionMapFragment).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent targets this app's details page through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());

        // GPS is switched off and the activity rebuilt with permission granted. The
        // missing-permission card then hides and the GPS card shows.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        map = start(true).mapFragment;
        assertEquals(View.GONE, map.noPermissionCard.getVisibility());
        assertEquals(View.VISIBLE, map.gpsSwitchedOnCard.getVisibility());
    }

    @Test
    public void historyListsNewestFirstAndATapOpensTheDetails() {
        storeThree();
        MainActivity activity = start(true);
        HistoryFragment history = activity.historyFragment;
        // The history is ordered by time, newest first, which is insertion indices 1, 2, 0.
        assertEquals(Arrays.asList(stored.get(1).id, stored.get(2).id, stored.get(0).id),
                Arrays.asList(history.items.get(0).speedTest.id, history.items.get(1).speedTest.id, history.items.get(2).speedTest.id));

        ListView list = history.getView().findViewById(R.id.historyList);
        // Tapping the top row opens the details of stored[1], whose 90000/20000 show as 90.00 and
        // 20.00 Mbps.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestDetailsActivity.class.getName(), intent.getComponent().getClassName());
        TestDetailsActivity details = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup().get();
        assertEquals("90.00 Mbps", ((TextView) details.findViewById(R.id.tvDetailsDownload)).getText().toString());
        assertEquals("20.00 Mbps", ((TextView) details.findViewById(R.id.tvDetailsUpload)).getText().toString());
    }

    @Test
    public void aHistoryTapAfterAPauseStillOpensTheDetails() {
        storeThree();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The pause and resume happen before the tap, so the list's click handling must survive
        // them.
        controller.pause().resume();
        ListView list = controller.get().historyFragment.getView().findViewById(R.id.historyList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TestDetailsActivity.class.getName(), intent.getComponent().getClassName());
    }
}
