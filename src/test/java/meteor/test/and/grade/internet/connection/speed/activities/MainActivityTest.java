/*
 * Robolectric tests that drive the main screen through its tabs, drawer, drawer items, monster
 * dialogs, rate-us prompt, connectivity receiver and location lookup, reading state straight from
 * the activity's fields. The helpers are shared. open builds the activity and drains the main
 * looper so work posted during creation has run. settle advances the clock and draws frames so the
 * drawer's slide completes. finishTest stores a result before handing it to onSpeedTestFinished,
 * so the rate-us rule counts it. Preferences are written through AppPreferences before the code
 * that reads them is triggered, and SettingsActivityTest reuses open.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import app.speedtest.model.SpeedTest;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.utils.TimePeriod;


import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.monster.RateView;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setupActivity runs the whole lifecycle, and idling the main looper afterwards lets posted
     * work such as fragment setup finish before the caller asserts anything.
     */
    public static MainActivity open() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the drawer's slide: it moves on each frame that draws the screen. */
    public static void settle(MainActivity activity) {
        // A 1x1 bitmap is enough because only the draw calls matter, not the pixels.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Thirty steps of 20 ms give 600 ms of clock time, and each step is followed by a draw so
        // the drawer computes its next frame.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void threeTabsSwitchPagesBothWaysAndSwipingFollowsTheSetting() {
        MainActivity activity = open();
        assertEquals(3, activity.tabLayout.getTabCount());
        // selectTab must move both the pager and currentTab. The reverse direction is then checked
        // by setting the pager and reading the tab layout.
        activity.selectTab(2);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(2, activity.currentTab);
        activity.viewPager.setCurrentItem(1);
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        assertTrue(activity.mapFragment != null && activity.historyFragment != null && activity.speedTestFragment != null);

        // The activity rereads the swipe setting when it gets result code 3000, the request code
        // the settings drawer item uses. Writing the preference and then calling onActivityResult
        // therefore mimics returning from settings.
        AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_swipe_tabs", false).apply();
        activity.onActivityResult(3000, 0, null);
        assertFalse(activity.viewPager.isSwipeEnabled());
        // With swiping off, the pager consumes no touch, so onTouchEvent returns false even for a
        // down event.
        assertFalse(activity.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void toolbarIconOpensTheDrawerAndBackClosesIt() {
        MainActivity activity = open();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        View navigationButton = null;
        // The navigation icon has no id, so it is found as an ImageButton child of the toolbar. If
        // there are several, the last one wins.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                navigationButton = activity.toolbar.getChildAt(i);
            }
        }
        navigationButton.performClick();
        // Opening is animated, so without settle isDrawerOpen would still read false.
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        // Back must close the open drawer without finishing the activity.
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerItemsDoTheirJobs() {
        MainActivity activity = open();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is faked so the run item can actually start a test.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.selectTab(2);
        // performIdentifierAction dispatches the item as a tap would. Starting from tab 2, it must
        // jump to tab 0.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_run_speedtest, 0);
        assertEquals(0, activity.viewPager.getCurrentItem());
        // The start is posted, so 200 ms of looper time pass before testState is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.TestState.STARTED, activity.testState);

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_message_monster, 0);
        assertEquals(MessageMonsterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(3000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_invite_friend, 0);
        // The invite item wraps an ACTION_SEND intent in a chooser, so the share text is read from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.invite_friend_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void monsterShowsItsDialogWhenClickedAndHidesForGoodWhenDismissed() {
        MainActivity activity = open();
        // On tab 1 the monster opens the activity's dashboard info dialog.
        activity.selectTab(1);
        View monster = activity.monsterController.monsterView;
        assertEquals(View.VISIBLE, monster.getVisibility());
        monster.findViewById(R.id.monsterImage).performClick();
        assertTrue(activity.dialog.isShowing());
        assertEquals(activity.getString(R.string.monster_info_title), activity.dialog.title.getText().toString());
        // Confirming stores pref_monster_dialog_dashboard as true.
        activity.dialog.positiveButton.performClick();
        assertFalse(activity.dialog.isShowing());
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_dashboard", false));

        activity.selectTab(2);
        // Closing the monster on any tab switches the monster setting off, so a later showMonster
        // call leaves the view GONE.
        monster.findViewById(R.id.monsterClose).performClick();
        assertEquals(View.GONE, monster.getVisibility());
        assertFalse(AppPreferences.getInstance().isMonsterEnabled());
        activity.monsterController.showMonster();
        assertEquals(View.GONE, monster.getVisibility());
    }

    @Test
    public void monsterOnTheSpeedTestTabWithoutTheStartShowsTheGeneralInfo() {
        MainActivity activity = open();
        activity.selectTab(1);
        activity.selectTab(0);
        // Hiding the start layout makes the monster's tap open the fragment's own dialog with the
        // general info, not the activity's dialog.
        activity.speedTestFragment.startTestLayout.setVisibility(View.GONE);
        activity.monsterController.monsterView.findViewById(R.id.monsterImage).performClick();
        assertTrue(activity.speedTestFragment.monsterDialog.isShowing());
        assertEquals(activity.getString(R.string.monster_general_info_title),
                activity.speedTestFragment.monsterDialog.title.getText().toString());
    }

    /**
     * The result is inserted first because the rate-us check reads stored results. The 600 ms of
     * looper time let a posted dialog appear.
     */
    public static void finishTest(MainActivity activity, long time) {
        SpeedTest result = new SpeedTest();
        result.time = time;
        SpeedTestDatabase.getInstance(activity).speedTestDao().insert(result);
        activity.onSpeedTestFinished(result);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void rateUsComesAfterFiveResultsThreeDaysOnAtMostWeeklyUntilRatedAndNotNowAndRateDoTheirWork() {
        MainActivity activity = open();
        long day = TimePeriod.DAY.millis;
        SpeedTestDatabase.getInstance(activity).clearAllTables();
        // Five results, but the first is only a day old.
        for (int i = 0; i < 5; i++) {
            // Each result is one day old, so even five results fail the three-day rule.
            finishTest(activity, System.currentTimeMillis() - day);
            assertFalse(activity.dialog.isShowing());
        }
        SpeedTestDatabase.getInstance(activity).clearAllTables();
        // The start point is four days back, and the i millisecond offsets keep the times distinct
        // while the oldest result stays over three days old.
        long firstTime = System.currentTimeMillis() - 4 * day;
        for (int i = 0; i < 4; i++) {
            finishTest(activity, firstTime + i);
            assertFalse(activity.dialog.isShowing());
        }
        // The fifth result meets both rules. The dialog shows with its positive button disabled
        // until a star is picked.
        finishTest(activity, firstTime + 4);
        assertTrue(activity.dialog.isShowing());
        assertFalse(activity.dialog.positiveButton.isEnabled());
        // Choosing not now records the asked time, so the next result right after shows nothing.
        activity.dialog.negativeButton.performClick();
        assertFalse(activity.dialog.isShowing());

        finishTest(activity, System.currentTimeMillis());
        assertFalse(activity.dialog.isShowing());
        // Moving the asked time eight days back exceeds the weekly gap, so the next result prompts
        // again.
        AppPreferences.getInstance().getPreferences().edit()
                .putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis() - 8 * day).apply();
        finishTest(activity, System.currentTimeMillis());
        assertTrue(activity.dialog.isShowing());
        // Picking the fourth star enables the button, and confirming starts MessageMonsterActivity
        // with RATING_VALUE 4.
        activity.rateDialog.view.findViewById(R.id.rateStar4).performClick();
        assertTrue(activity.dialog.positiveButton.isEnabled());
        activity.dialog.positiveButton.performClick();
        assertFalse(activity.dialog.isShowing());
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(4, rating.getIntExtra("RATING_VALUE", 0));

        // Once rated, nothing shows even with no asked time stored, so the rated flag alone stops
        // the prompt.
        AppPreferences.getInstance().setUserHasRated();
        AppPreferences.getInstance().getPreferences().edit().remove("pref_monster_dialog_rate_asked_time").apply();
        finishTest(activity, System.currentTimeMillis());
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void lostConnectivityIsReportedAndTheLastLocationComesFromLocationServicesOnlyWithThePermission() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        // A GPS fix is injected before the activity starts, yet getLastLocation must return null
        // while fine location is not granted.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        MainActivity activity = open();
        assertNull(activity.getLastLocation());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast is sent after the network is set to disconnected, and idling delivers it
        // to the activity's receiver.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.ConnectionState.DISCONNECTED, activity.connectionState);

        // Granting the permission afterwards is enough, because getLastLocation then returns the
        // injected fix with no restart.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(52.5, activity.getLastLocation().getLatitude(), 0.001);
    }
}
