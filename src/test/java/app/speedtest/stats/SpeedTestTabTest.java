/*
 * Runs the speed test tab inside a full MainActivity against a local SpeedTestServer, with the
 * network type and a GPS fix set through Robolectric shadows. Each test presses the start button
 * or feeds state into the fragment's listeners. It then polls the main looper until the run ends
 * and checks the visible views, the saved database rows and the history and map tabs. The failure
 * cases cover a stopped server, an error that arrives after the fragment is removed, and the
 * mobile-data confirmation dialog.
 */
package app.speedtest.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.speedtest.db.SpeedTestDao;
import app.speedtest.model.SpeedTest;
import measurement.result.TestResult;
import measurement.test.status.TestStatus;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;
import speedtestserver.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTabTest {
    SpeedTestServer server;
    MainActivity activity;
    SpeedTestFragment fragment;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test; tearDown stops it.
        server = SpeedTestServer.start(0);
        // The preference is committed before the activity is built, so test runs go to the local
        // server.
        AppPreferences.getInstance().getPreferences().edit().putString("pref_speed_test_server", server.url()).commit();
        SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        here.setTime(System.currentTimeMillis());
        // The simulated fix (latitude 52.5) is what the saved result is later expected to carry.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        activity = Robolectric.setupActivity(MainActivity.class);
        fragment = activity.speedTestFragment;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void setNetwork(int type) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marks a connected network of the given type as active. The tab's behaviour on start
        // depends on it, for example the dialog shown on mobile data.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the test has ended: results shown, or back at the start button. */
    void awaitEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            // The sleep gives background test threads time to progress, and idle then runs
            // whatever they posted to the main looper. Without idling, the views would never
            // change and the loop would run the full 30 seconds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end && fragment.resultsCard.getVisibility() != View.VISIBLE
                && fragment.startTestLayout.getVisibility() != View.VISIBLE);
    }

    @Test
    public void testFromTheTabEndsWithTheResultsOfTheBytesMovedAndSavesThem() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        fragment.startButton.performClick();
        // The button is disabled for the whole run and enabled again at the end.
        assertFalse(fragment.startButton.isEnabled());
        awaitEnd();

        assertEquals(View.VISIBLE, fragment.resultsCard.getVisibility());
        assertEquals(TestStatus.JUST_COMPLETED, fragment.testStatus);
        assertTrue(fragment.speedTest.latency > 0 && fragment.speedTest.downloadSpeed > 0 && fragment.speedTest.uploadSpeed > 0);
        // Speeds are divided by 1000 and shown with two decimals, e.g. 20000 becomes "20.00 Mbps".
        assertEquals("Download: " + String.format("%.2f Mbps", fragment.speedTest.downloadSpeed / 1000.0),
                fragment.resultDownload.getText().toString());
        assertEquals("Upload: " + String.format("%.2f Mbps", fragment.speedTest.uploadSpeed / 1000.0),
                fragment.resultUpload.getText().toString());
        assertTrue(fragment.startButton.isEnabled());

        SpeedTestDao dao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
        SpeedTest saved = dao.latestSpeedTest();
        assertEquals(fragment.speedTest.latency, saved.latency);
        assertEquals(fragment.speedTest.downloadSpeed, saved.downloadSpeed);
        assertEquals(fragment.speedTest.uploadSpeed, saved.uploadSpeed);
        assertEquals(ConnectivityManager.TYPE_WIFI, saved.connectionType);
        // The loopback address, since the test talks only to the local server.
        assertEquals("127.0.0.1", saved.publicIp);
        assertEquals(52.5, saved.latitude, 0);
        // the saved result appears in the history and on the map
        assertEquals(saved.id, activity.historyFragment.items.get(0).speedTest.id);
        // The map's markers appear only after a further 300 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Collections.singleton(saved.id), activity.mapFragment.mapManager.markers.keySet());

        fragment.startButton.performClick();
        awaitEnd();
        // A second run from the same tab adds a second row rather than replacing the first.
        assertEquals(2, dao.getCount());
    }

    @Test
    public void testThatEndsWhileTheScreenIsStoppedIsSavedAndShown() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = controller.get().speedTestFragment;
        setNetwork(ConnectivityManager.TYPE_WIFI);
        fragment.startButton.performClick();
        // The screen is paused and stopped while the test is still running. The result must still
        // be saved and shown once the activity's looper work is run.
        controller.pause().stop();
        awaitEnd();

        assertEquals(View.VISIBLE, fragment.resultsCard.getVisibility());
        assertEquals(1, SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao().getCount());
    }

    @Test
    public void serverThatDoesNotAnswerEndsInTheErrorStateWithTheViewReset() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // With the server stopped before the start, the first step fails.
        server.stop();
        fragment.startButton.performClick();
        awaitEnd();

        // The error flag is set on the PING_RUNNING status, marking where the run failed.
        assertTrue(TestStatus.PING_RUNNING.error);
        assertEquals(fragment.getString(R.string.speed_test_failed), fragment.statusText.getText().toString());
        assertEquals(View.VISIBLE, fragment.startTestLayout.getVisibility());
        assertEquals(View.GONE, fragment.resultsCard.getVisibility());
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        assertTrue(fragment.startButton.isEnabled());
    }

    @Test
    public void aFailedUploadThatReachesTheTabAfterItLeftIsDropped() throws Exception {
        SpeedTestStateListener listener = new SpeedTestStateListener(fragment);
        // The error flag lives on a shared enum constant, so the finally block resets it;
        // otherwise later tests would see a failed upload.
        TestStatus.UL_PREPARING.error = true;
        try {
            // A separate thread delivers the state change, as the test engine does, so the
            // listener's update reaches the UI only through the main looper.
            Thread engine = new Thread(() -> listener.onTestStateChanged(TestStatus.UL_PREPARING, new TestResult()));
            engine.start();
            engine.join();
            // The fragment is removed before the main looper runs, so the posted update arrives
            // after the tab has left.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TestStatus.UL_PREPARING.error = false;
        }
        // The status is still recorded, but no toast is shown for the late error.
        assertEquals(TestStatus.UL_PREPARING, fragment.testStatus);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void onMobileDataTheDataUsageDialogComesFirstUntilDontShowAgain() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        fragment.startButton.performClick();
        MonsterDialog dialog = (MonsterDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(fragment.getString(R.string.data_usage_title), dialog.title.getText().toString());
        // No engine exists until the user confirms the dialog.
        assertNull(fragment.engine);

        ((CheckBox) dialog.content.getChildAt(0)).setChecked(true);
        dialog.positiveButton.performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(fragment.engine);
        awaitEnd();
        assertEquals(View.VISIBLE, fragment.resultsCard.getVisibility());

        // Clearing the shadow's record means any dialog found next must come from the second
        // press.
        ShadowDialog.reset();
        fragment.startButton.performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second == null || !second.isShowing());
        awaitEnd();
        assertEquals(View.VISIBLE, fragment.resultsCard.getVisibility());
    }

    @Test
    public void gaugeShowsTheRealValueAtStep30AndElseOneWithinTheRecordedRange() {
        fragment.testStatus = TestStatus.DL_RUNNING;
        fragment.speedTest = new SpeedTest();
        // Integer steps run 0..30, so a fraction of 1 gives step 30, 1/3 gives step 10 and 0.5
        // gives step 15.
        ValueAnimator animator = ValueAnimator.ofInt(0, 30);
        animator.addUpdateListener(new ProgressAnimationListener(fragment, new AppUtils.ValueRange()));

        fragment.speedTest.value = 20000;
        animator.setCurrentFraction(1f);
        // At step 30 the gauge shows the real value: 20000 / 1000 gives "20.00 Mbps".
        assertEquals("20.00 Mbps", fragment.gaugeView.getText().toString());
        animator.setCurrentFraction(1 / 3f);
        // At step 10 the gauge shows the no-value text, while the download field keeps the last
        // real value.
        assertEquals(fragment.getString(R.string.no_value), fragment.gaugeView.getText().toString());
        assertEquals("20.00 Mbps", fragment.downloadValue.getText().toString());

        fragment.speedTest.value = 30000;
        animator.setCurrentFraction(1f);
        // After 30000 is shown at step 30, step 15 shows some value from 20 up to but not
        // including 30, the range set by the real values shown so far.
        animator.setCurrentFraction(0.5f);
        double shown = Double.parseDouble(fragment.gaugeView.getText().toString().replace(" Mbps", ""));
        assertTrue(shown >= 20 && shown < 30);
    }
}
