/*
 * Hosts the app's main screen: a three-page pager (speed test, map and stats, history) with tabs,
 * a navigation drawer and a mascot overlay run by MonsterController. The attached fragments report
 * themselves through onFragmentAttached, and the activity then routes test events among them: a
 * finished test refreshes history and map, and may queue the mascot dialog and a rating prompt.
 * Lifecycle callbacks pair up shared state, so onResume reattaches listeners and registers the
 * connectivity receiver that onPause clears and unregisters, and onStart connects the location
 * client that onStop disconnects. Permission, connection and test states are kept as enum fields
 * that these callbacks update.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.room.RoomSQLiteQuery;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.measurement.sdk.tests.settings.DemoPreferences;
import app.util.CommonUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.adapters.MainPagerAdapter;
import meteor.test.and.grade.internet.connection.speed.dao.LatestResultDao;
import app.speedtest.stats.HistoryFragment;
import app.speedtest.stats.MapAndStatsFragment;
import app.speedtest.stats.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.listeners.ConnectionStateListener;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.listeners.MonsterClickListener;
import meteor.test.and.grade.internet.connection.speed.listeners.MonsterDialogHost;
import meteor.test.and.grade.internet.connection.speed.listeners.RateButtonListener;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedTestListener;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedTestSaveListener;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedTestSelectionListener;
import meteor.test.and.grade.internet.connection.speed.listeners.TestStateListener;
import meteor.test.and.grade.internet.connection.speed.main.HistoryInfoDialog;
import meteor.test.and.grade.internet.connection.speed.main.MonsterAppsDialog;
import meteor.test.and.grade.internet.connection.speed.main.MonsterDialogListener;
import meteor.test.and.grade.internet.connection.speed.main.MonsterInfoDialog;
import meteor.test.and.grade.internet.connection.speed.main.NavigationItemListener;
import meteor.test.and.grade.internet.connection.speed.main.NotNowListener;
import meteor.test.and.grade.internet.connection.speed.main.RateListener;
import meteor.test.and.grade.internet.connection.speed.main.TestStartRunnable;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import app.speedtest.model.SpeedTest;
import meteor.test.and.grade.internet.connection.speed.models.SpeedTestItem;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.monster.RateView;
import meteor.test.and.grade.internet.connection.speed.receivers.ConnectivityReceiver;
import meteor.test.and.grade.internet.connection.speed.utils.ActivityTracker;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;
import meteor.test.and.grade.internet.connection.speed.utils.TimePeriod;

import java.util.HashMap;

import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Implements the listener interfaces itself, so the fragments, dialogs and receiver it wires up
 * call straight back into this instance.
 */
public class MainActivity extends BaseActivity
        implements MonsterDialogHost, SpeedTestListener, TestStateListener, ConnectionStateListener,
        FragmentHost, MonsterClickListener, RateButtonListener,
        SpeedTestSelectionListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        SpeedTestSaveListener {

    /**
     * Mirrors the selected tab position, 0 to 2, and is updated in onTabSelected; onMonsterClicked
     * and monsterDialogRunnable branch on it.
     */
    public int currentTab = 0;

    /**
     * Tracks which navigation icon is shown and gates the toolbar click that opens the drawer; it
     * is separate from the drawer lock mode set by setDrawerEnabled.
     */
    public boolean drawerEnabled = true;

    public ViewGroup rootView;

    public HistoryFragment historyFragment;
    public MapAndStatsFragment mapFragment;
    public SpeedTestFragment speedTestFragment;

    public MainPagerAdapter pagerAdapter;
    public CustomViewPager viewPager;
    public TabLayout tabLayout;

    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Created in onCreate and attached to rootView; its listener and dialog shower are set in
     * onResume and cleared in onPause.
     */
    public MonsterController monsterController;
    public MonsterDialog dialog;
    /**
     * Built when the activity is constructed, so it posts to the looper of that thread; delayed
     * mascot, rating and test-start runnables all go through it.
     */
    public Handler handler = new Handler();

    /**
     * Set once by enableRateButton so the rate button is restyled and enabled only the first time
     * a score is reported.
     */
    public boolean rateButtonEnabled = false;
    public RateView rateDialog;

    @Override
    public void onTestStarted() {
        // Removing the pending monsterDialogRunnable means a test started within 4 seconds of the
        // last one finishing cancels that delayed dialog, but only while the apps preference flag
        // is still false.
        testState = TestState.STARTED;
        if((!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_apps", false)) && handler!=null && monsterDialogRunnable!=null)
            handler.removeCallbacks(monsterDialogRunnable);
    }

    @Override
    public void onMonsterDismissed(){
        // Closing the mascot with its close control hides it and stores the choice, so it stays
        // off until the preference is turned back on.
        Analytics.INSTANCE.logEvent("monster_visibility", "turned_monster_off", "using_the_x", null);
        monsterController.hideMonster();
        AppPreferences.getInstance().setMonsterEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle must see configuration changes to keep its indicator in step with the
        // new layout.
        drawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * Below API 23 permissions are granted at install, so this returns true without a check; on
     * newer versions a null activity gives false.
     */
    public static boolean hasLocationPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (activity != null
                && activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3000 is the request code passed to startActivityForResult when the settings screen is
        // opened from the drawer, so swipe and drawer preferences changed there are applied on
        // return.
        if(requestCode == 3000){
            // Refresh settings for tabs after exiting settings screen.
            setPagingEnabled(AppPreferences.getInstance().isSwipeEnabled());
            setDrawerEnabled(AppPreferences.getInstance().isDrawerEnabled());
        }
    }
    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so Back only leaves the activity once the navigation
        // view is no longer shown.
        if (navigationView.isShown())
            drawerLayout.closeDrawers();
        else
            super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout is inflated
        // with it.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        CommonUtils.logDebug("MainActivity", "[onCreate]");
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.activity_main);
        ActivityTracker.INSTANCE.register(this);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // With three pages and a limit of 2, every page stays created, so the fragment references
        // kept here stay attached while the user moves between tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(createPageChangeListener(this));
        Analytics.INSTANCE.setCurrentScreen(this, "speedtest_fragment");

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        drawerLayout = findViewById(R.id.drawerLayout);

        navigationView = findViewById(R.id.navigationView);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));

        monsterController = new MonsterController();
        dialog = new MonsterDialog(this);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Any drag or settle of the drawer dismisses the mascot's speech bubble, except
                // while the mascot dialog is showing.
                if(monsterController!=null && (!dialog.isShowing())){
                    monsterController.dismissBubble();
                }
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Opening through the toolbar unlocks the drawer, so closing it restores the lock
                // mode from the preference; with the drawer turned off it is locked closed again.
                setDrawerEnabled(AppPreferences.getInstance().isDrawerEnabled());
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Swipe and drawer settings are read from preferences here and again in onActivityResult
        // after the settings screen.
        setDrawerEnabled( AppPreferences.getInstance().isDrawerEnabled());
        setPagingEnabled(AppPreferences.getInstance().isSwipeEnabled());
        // Hide the drawer indicator so that a custom icon can be used.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored while drawerEnabled is false, which
                // setNavigationIconEnabled controls; when it opens, the drawer is unlocked until
                // onDrawerClosed reapplies the preference.
                if (drawerEnabled) {
                    drawerLayout.openDrawer(GravityCompat.START);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });
        // Initialize monster.
        monsterController.attach(rootView);
        // Add listeners
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Resets the mascot on each tab change, then each case decides whether to show it
                // again: tab 0 asks the speed test fragment, tabs 1 and 2 show it until their
                // dashboard or history dialog flag is stored.
                monsterController.reset();
                currentTab = tab.getPosition();
                switch (currentTab) {
                    case 0:
                        if (speedTestFragment!= null) {
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "speedtest_tab",  new HashMap<>());
                            speedTestFragment.showMonsterDialog();
                        }
                        break;
                    case 1:
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "map_tab", new HashMap<>());
                        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_dashboard", false)) {
                            monsterController.showMonster();
                        }
                        break;
                    case 2:
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "history_tab", new HashMap<>());
                        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_history", false)) {
                            monsterController.showMonster();
                        }
                }

                // Runs after the switch for every tab, so with pro unlocked and the pro flag still
                // false the mascot is shown even on the speed test tab.
                if(!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_pro", false) && AppPreferences.getInstance().isProUnlocked()){
                    monsterController.showMonster();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The client is built only once per instance. This activity registers itself for both
        // listener lists, so the callbacks below, including onConnected(Bundle) and the location
        // refresh it triggers, come back here.
        if(apiClient==null){
            // Location Services is the only API added; the client is connected in onStart and
            // disconnected in onStop.
            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
            apiClientBuilder.addConnectionCallbacks(this);
            apiClientBuilder.addOnConnectionFailedListener(this);
            apiClientBuilder.addApi(LocationServices.API);
            apiClient = apiClientBuilder.build();
        }

        // Created here but only registered in onResume, so connectivity changes are received only
        // while the activity is resumed.
        connectivityReceiver = new ConnectivityReceiver(this);
    }


    public MonsterController getMonsterController(){
        return monsterController;
    }

    public void selectTab(int position){
        // Positions outside 0 to 2 are ignored, matching the three tabs; a missing tab at a valid
        // index is also skipped.
        if(position>=0 && position<=2) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null)
                tab.select();
        }
    }
    public void setDrawerEnabled(boolean enabled){
        // Unlocked lets the drawer be swiped open; LOCK_MODE_LOCKED_CLOSED keeps it shut against
        // swipes, though the toolbar click can still unlock it.
        if(enabled){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }else{
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setPagingEnabled(boolean enabled){

        if(viewPager!=null) {
            // The setter is called only when the requested state differs from the current one; for
            // example, asking to enable swiping on a pager that already swipes does nothing.
            if( (viewPager.isSwipeEnabled() && !enabled) || (!viewPager.isSwipeEnabled() && enabled) ) {
                viewPager.setSwipeEnabled(enabled);
            }
        }
    }
    public void setTabsEnabled(boolean enabled){
        if(tabLayout!=null) {
            // Child 0 of the TabLayout is taken as the strip holding one view per tab; each tab
            // view's clickability is switched, and during a test the unselected tab text gets the
            // disabled color.
            LinearLayout viewTabs = ((LinearLayout) tabLayout.getChildAt(0));
            if (viewTabs != null) {
                viewTabs.setEnabled(enabled);
                for (int i = 0; i < viewTabs.getChildCount(); i++) {
                    View view = viewTabs.getChildAt(i);
                    if (view != null) {

                        view.setClickable(enabled);
                        if(enabled){
                            // The colors are the same for every tab, so they are set once per
                            // child with the same values; the selected color stays white in both
                            // states.
                            tabLayout.setTabTextColors(ContextCompat.getColor(this,R.color.gray), ContextCompat.getColor(this,R.color.white));
                        }else{
                            tabLayout.setTabTextColors(ContextCompat.getColor(this,R.color.disabled_component_during_speedtest),
                                    ContextCompat.getColor(this,R.color.white));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onPause() {
        CommonUtils.logDebug("MainActivity", "[onPause]");
        // resumed is static and read by monsterDialogRunnable, so a runnable that fires after
        // pause does nothing.
        resumed = false;
        // Unregistering here pairs with the registration in onResume; the receiver must be
        // registered at this point, or the platform throws.
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
        if(monsterController!=null) {
            // historyFragment.speedTestSelectionListener is cleared here and set again in onResume.
            monsterController.monsterListener = null;
            // Clearing the listener and shower keeps the controller from calling into a paused
            // activity; onResume installs fresh ones.
            monsterController.setDialogShower(null);
        }
        if(historyFragment!=null){
            historyFragment.speedTestSelectionListener=null;
        }
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state has been restored lets the toggle match the drawer's open or
        // closed state.
        drawerToggle.syncState();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the fine location request made in onResume; code 2 is handled as a
        // storage request.
        if (requestCode == 1) {
            // An interrupted request returns early, so no analytics event is logged for it and
            // locationPermission stays unknown, which makes onResume ask again.
            if (permissions.length == 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if(mapFragment!=null) {
                    mapFragment.resetMapCamera();
                }
                return;
            }
            // Only entries for fine location change the state; a grant refreshes the map stats,
            // and a denial recenters the map and shows a short hint.
            int i = 0;
            for (; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equalsIgnoreCase(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        locationPermission = PermissionState.PERMISSION_GRANTED;
                        if(mapFragment!=null)
                            mapFragment.refreshStats();
                    } else{
                        locationPermission = PermissionState.PERMISSION_DENIED;
                        if(mapFragment!=null)
                            mapFragment.resetMapCamera();
                        if(rootView!=null) {
                            Snackbar.make(rootView, R.string.please_grant_location_permission,Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // Logged once after the loop, so any state other than granted, including unknown, is
            // reported as denied.
            Analytics.INSTANCE.logEvent("welcome_activity",
                    (locationPermission == PermissionState.PERMISSION_GRANTED) ? "location_permission_granted" : "location_permission_denied",null, null);
        } else if (requestCode == 2) {
            CommonUtils.logDebug("MainActivity", "Disk permission status " + permissions + " result : " + grantResults);
            // Only the first result is read; with an empty result the stored storage state is kept
            // and that value is what gets logged.
            if (grantResults.length > 0)
                storagePermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED) ? PermissionState.PERMISSION_GRANTED : PermissionState.PERMISSION_DENIED;
            Analytics.INSTANCE.logEvent("welcome_activity",
                            (storagePermission==PermissionState.PERMISSION_GRANTED) ? "write_external_storage_permission_granted" : "write_external_storage_permission_denied",null,null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.logDebug("MainActivity", "[onResume]");
        // Listeners are reattached before anything else so callbacks during resume reach this
        // instance.
        resumed = true;
        monsterController.monsterListener = this;
        monsterController.dialogShower = new MonsterDialogListener(this);
        if (historyFragment != null) {
            historyFragment.speedTestSelectionListener = this;
        }
        // A mascot still visible from before the pause gets its dialog shown again, through the
        // shower just created.
        if(monsterController.visible && monsterController.dialogShower!=null){
            monsterController.dialogShower.show();
        }
        // For API >= 23, the location permission has to be requested at runtime.
        if (locationPermission == PermissionState.PERMISSION_UNKNOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasLocationPermission(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasLocationPermission(this)) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    1);
                        }
                    }
                } else
                    locationPermission = PermissionState.PERMISSION_GRANTED;
            }
            else {
                locationPermission = PermissionState.PERMISSION_GRANTED;
            }
        }
        if(connectivityReceiver!=null){
            // The filter matches only the connectivity-change action, which ConnectivityReceiver
            // reports back through onConnectionChanged.
            IntentFilter networkIntentFilter = new IntentFilter();
            networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver,networkIntentFilter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtils.logDebug("MainActivity", "[onStart]");
        // Connecting leads to onConnected, which reads the last known location.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        CommonUtils.logDebug("MainActivity", "[onStop]");
        // After this, updateLastLocation returns at once and lastLocation keeps its last value.
        apiClient.disconnect();
        super.onStop();
    }
    public void setNavigationIconEnabled(boolean enable){
        // Returns early when the drawer is missing or the state would not change; for example,
        // enable=true while drawerEnabled is already true leaves the icon alone.
        if(drawerLayout == null || (drawerEnabled && enable)
                || (!drawerEnabled && !enable))
            return;
        drawerEnabled = enable;
        // The white icon means the drawer can open; the light blue one goes with drawerEnabled
        // false, when the toolbar click is ignored.
        if(drawerEnabled)
            drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);
        else
            drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_light_blue_36dp);
    }

    @Override
    public void onSpeedTestFinished(SpeedTest result) {
        // History is reloaded and the map gets the new result and fresh statistics before the
        // delayed mascot and rating steps are queued.
        testState=TestState.FINISHED;
        if(historyFragment!=null){
            historyFragment.reloadHistory();
        }
        if(mapFragment!=null) {
            mapFragment.loadTopStats(mapFragment.rootView);
            mapFragment.showResultOnMap(result);
            mapFragment.refreshStats();
        }
        if(speedTestFragment!=null){
            // The mascot dialog waits 4000 ms and runs only if the activity is still resumed on
            // tab 0 then; onTestStarted can cancel it.
            handler.postDelayed(monsterDialogRunnable, 4000L);
        }
        // Start the rating timer after 5 tests.
        if(AppPreferences.getInstance().isRatingEnabled() && (!AppPreferences.getInstance().getPreferences()
                .getBoolean("pref_monster_dialog_rated", false))){
            LatestResultDao latestResultDao =
                    SpeedTestDatabase.getInstance(this).speedTestDao();
            // With fewer than five saved tests nothing more is checked; the count comes from the
            // speed test DAO on the calling thread.
            if(latestResultDao.getCount()>=5){
                // Get the first result time.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT time FROM speed_test LIMIT 1", 0);
                Cursor cursor = latestResultDao.database.query(query);
                long time;
                try {
                    // An empty result gives time 0, which the later check treats as not enough
                    // history and skips the prompt; the cursor and query are released either way.
                    if (cursor.moveToFirst()) {
                        time = cursor.getLong(0);
                    } else {
                        time = 0L;
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                    // Check if at least three days passed after the first test result.
                    long day = TimePeriod.DAY.millis;
                    long current = System.currentTimeMillis();
                    // For example, with the first test at time T and current time T plus two days,
                    // the difference is under 3 * day and no prompt is shown.
                    if(time!=0 && (current - time)>=3 * day) {
                        // When the prompt has never been asked, lastTime is 0, so timePassed is
                        // the whole current epoch time, well over seven days, and the prompt is
                        // queued.
                        long lastTime = AppPreferences.getInstance().getPreferences().getLong("pref_monster_dialog_rate_asked_time", 0);
                        long timePassed = current - lastTime;
                        // Check if "rate us" dialog was shown in past seven days.
                        if (timePassed == 0 ||
                                (timePassed >= day * 7)) {
                            // The prompt opens 500 ms later with the not-now and rate buttons set
                            // on the shared mascot dialog.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rateDialog = new RateView(MainActivity.this,
                                            dialog);
                                    dialog.setNegativeButton(getResources().getString(R.string.not_now), new NotNowListener(MainActivity.this));
                                    dialog.setPositiveButton(getResources().getString(R.string.rate), new RateListener(MainActivity.this));
                                    Button positiveButton = dialog.positiveButton;
                                    if (positiveButton != null) {
                                        positiveButton.setBackgroundResource(R.drawable.button_gray_border_transparent_selector);
                                        // The rate button starts disabled and grey;
                                        // enableRateButton turns it on once the rating view
                                        // reports a score.
                                        dialog.positiveButton.setEnabled(false);
                                    }
                                    dialog.show(getString(R.string.monster_rate_title), "", rateDialog.view);
                                    // The ask time is stored when the dialog is shown, which
                                    // starts the seven-day wait checked above.
                                    AppPreferences.getInstance().getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis()).apply();
                                }
                            },500L);
                        }
                    }

            }
        }
    }
    /**
     * Returns true only when the state is unknown or the new value flips it; for example,
     * connected=true while DISCONNECTED is relevant, but connected=true while CONNECTED is not.
     */
    public boolean isConnectionChangeRelevant(boolean connected){
        if(connectionState == ConnectionState.UNKNOWN){
            return true;
        }
        else if((connected && connectionState == ConnectionState.DISCONNECTED)
                || (!connected && connectionState == ConnectionState.CONNECTED)){
            return true;
        }
        return false;
    }
    @Override
    public void onMonsterClicked() {
        // While the pro flag is false and pro is unlocked, every click shows the all-set dialog
        // and returns before any tab logic.
        if (!AppPreferences.getInstance().getPreferences().getBoolean(
                "pref_monster_dialog_pro",
                false)) {
            // All set dialog should be shown.
            if (AppPreferences.getInstance().isProUnlocked()) {
                Analytics.INSTANCE.logEvent("main_activity", "clicked_monster", "you_are_all_set_dialog", null);
                monsterController.dialogShower = new MonsterAppsDialog(this);
                if (monsterController.visible && monsterController.dialogShower != null)
                    monsterController.dialogShower.show();
                return;
            }
        }
        // The reaction depends on the current tab and, on tab 0, on which layout of the speed test
        // fragment is visible.
        if (currentTab == 0) {
            if(speedTestFragment!=null) {
                // The start layout takes priority; the apps dialog is used only when the apps
                // layout is fully opaque, and otherwise a general info dialog with a single button
                // is shown.
                if (speedTestFragment.startTestLayout.getVisibility() == View.VISIBLE) {
                    Analytics.INSTANCE.logEvent("speedtest_fragment", "clicked_monster", "show_test_start_dialog", null);
                    speedTestFragment.showTestStartDialog(true);
                } else if (speedTestFragment.appsLayout != null && speedTestFragment.appsLayout.getAlpha() == 1f) {
                    Analytics.INSTANCE.logEvent("speedtest_fragment", "clicked_monster", "show_apps_dialog", null);
                    speedTestFragment.showAppsDialog();
                }else {
                    Analytics.INSTANCE.logEvent("speedtest_fragment", "clicked_monster", "show_general_info_dialog", null);
                    speedTestFragment.monsterDialog.setPositiveButton(speedTestFragment.getString(R.string.got_it),
                            null);
                    speedTestFragment.monsterDialog.show(getString(R.string.monster_general_info_title),
                            getString(R.string.monster_general_info_message), null);
                }
            }

        } else if (currentTab == 1) {
            if (mapFragment != null) {
                Analytics.INSTANCE.logEvent("map_and_stats_fragment", "clicked_monster", "show_general_info_dialog", null);
                // Each click on tabs 1 and 2 replaces the controller's dialog shower and shows it
                // only while the mascot is visible.
                monsterController.dialogShower = new MonsterInfoDialog(this);
                if (monsterController.visible && monsterController.dialogShower != null)
                    monsterController.dialogShower.show();
            }
        } else if (currentTab == 2) {
            if (historyFragment != null) {
                Analytics.INSTANCE.logEvent("history_fragment", "clicked_monster", "show_general_info_dialog", null);
                monsterController.dialogShower = new HistoryInfoDialog(this);
                if (monsterController.visible && monsterController.dialogShower != null)
                    monsterController.dialogShower.show();
            }
        }
    }
    public void selectDrawerItem(MenuItem menuItem) {
        CommonUtils.logDebug("MainActivity", "selectDrawerItem");
        switch(menuItem.getItemId()) {
            case R.id.nav_run_speedtest:
                // Setting the flag and switching to tab 0 comes before TestStartRunnable, which is
                // posted to run 100 ms later instead of inline.
                DemoPreferences.runSpeedTest=true;
                selectTab(0);
                handler.postDelayed(new TestStartRunnable(this), 100);
                break;
            case R.id.nav_message_monster:
                Intent monsterMessageIntent = new Intent(this, MessageMonsterActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(this,R.anim.anim_slide_from_right,R.anim.anim_slide_to_left );
                startActivity(monsterMessageIntent,options.toBundle());
                break;
            case R.id.nav_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                ActivityOptions option = ActivityOptions.makeCustomAnimation(this,R.anim.anim_slide_from_right,R.anim.anim_slide_to_left );
                // The settings screen uses request code 3000 so onActivityResult knows to reapply
                // swipe and drawer preferences.
                startActivityForResult(intent,3000,option.toBundle());
                break;
            case R.id.nav_invite_friend:
                long firstStartTime = AppPreferences.getInstance().getPreferences().getLong("pref_first_start_time", 0);
                long timePassedFromFirstStart = System.currentTimeMillis() - firstStartTime;
                // Elapsed milliseconds are divided by 3,600,000, the milliseconds in an hour, and
                // truncated; for example, 9,000,000 ms gives 2 hours.
                int hours = (int) (timePassedFromFirstStart / (60 * 60 * 1000));
                Analytics.INSTANCE.logEvent("main_activity", "invite_friend", "time_from_first_launch",Integer.valueOf(hours));
                String subject = getString(R.string.invite_friend_subject);
                String body = getString(R.string.invite_friend_message);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.invite_share_dialog_title)));
                break;
            default:
                break;
        }
        // Highlight the selected item
        menuItem.setChecked(true);
        // Set action bar title
        setTitle(menuItem.getTitle());
        // Close the navigation drawer
        drawerLayout.closeDrawers();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Only the first fragment of each type is kept; later attachments of the same type leave
        // the stored reference unchanged.
        CommonUtils.logDebug("MainActivity", "[onFragmentCreated]");
        if(fragment==null)
            return;
        if(fragment instanceof HistoryFragment){
            if(historyFragment==null) {
                historyFragment = (HistoryFragment) fragment;
                // The history fragment gets this activity as its selection listener at once;
                // onPause and onResume clear and restore it afterwards.
                historyFragment.speedTestSelectionListener = this;
            }
        }else if(fragment instanceof MapAndStatsFragment) {
            if (mapFragment == null)
                mapFragment = (MapAndStatsFragment) fragment;
        }else if(fragment instanceof SpeedTestFragment) {
            if (speedTestFragment == null) {
                speedTestFragment = (SpeedTestFragment) fragment;
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Repeated reports of the same state are ignored, so connectionState changes only on a
        // real transition or the first report.
        if (isConnectionChangeRelevant(connected)) {
            connectionState = connected?ConnectionState.CONNECTED:ConnectionState.DISCONNECTED;
        }
    }
    @Override
    public void saveSpeedTestResult(SpeedTest result) {
        if(mapFragment!=null) {
            // The map type is set again only when the map manager exists, after the result has
            // been added to it.
            if(mapFragment.mapManager!=null)
                mapFragment.mapManager.addResult(result);
            if(mapFragment.mapManager!=null)
                mapFragment.setMapType(AppPreferences.getInstance().getMapType());
            mapFragment.loadTopStats(mapFragment.rootView);
        }
        // The database insert happens only while the history fragment is attached, and the history
        // list is reloaded right after it.
        if(historyFragment!=null) {
            LatestResultDao latestResultDao =
                    SpeedTestDatabase.getInstance(historyFragment.getContext()).speedTestDao();
            latestResultDao.insert(result);
            historyFragment.reloadHistory();
        }
    }
    /**
     * Only screen tracking and attribution events are sent here; scroll callbacks are left empty.
     */
    public ViewPager.OnPageChangeListener createPageChangeListener(final Activity activity) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "speedtest_tab",  new HashMap<>());
                        Analytics.INSTANCE.setCurrentScreen(activity, "speedtest_fragment");
                        break;
                    case 1:
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "map_tab", new HashMap<>());
                        Analytics.INSTANCE.setCurrentScreen(activity, "map_and_stats_fragment");
                        break;
                    case 2:
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "history_tab", new HashMap<>());
                        Analytics.INSTANCE.setCurrentScreen(activity, "history_fragment");
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
        };
    }
    /**
     * Posted from onSpeedTestFinished and removed in onTestStarted; the check on resumed and
     * currentTab keeps it from showing the dialog on another tab or after pause.
     */
    public Runnable monsterDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if(resumed && currentTab == 0){
                speedTestFragment.showMonsterDialog();
            }
        }
    };

    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    @Override
    public void onConnected(Bundle bundle) {
        updateLastLocation();
    }

    /**
     * Both branches make the same call: from API 23 only while the location permission is granted,
     * below it always (granted at install). Without the permission, or while the client is not
     * connected (before onConnected, after onStop), lastLocation keeps its value.
     */
    public final void updateLastLocation() {
        if (!apiClient.isConnected())
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED){
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

    }

    /*
     * Enables the rate button.
     */
    @Override
    public void enableRateButton(int topScore){
        // Only the first call has an effect; the topScore value is not used, and the button is
        // restyled and enabled only if the dialog has one.
        if(!rateButtonEnabled){
            rateButtonEnabled = true;
            Button positiveButton = dialog.positiveButton;
            if (positiveButton != null) {
                positiveButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
                dialog.positiveButton.setEnabled(true);
            }
        }
    }
    @Override
    public void onSpeedTestSelected(SpeedTestItem item) {
        SpeedTest result = item.speedTest;
        // Only the test's id is passed, under the SPEEDTEST_ID key, for the details screen to
        // load.
        Intent openTestDetailsIntent = new Intent(this, TestDetailsActivity.class);
        openTestDetailsIntent.putExtra("SPEEDTEST_ID", result.id);
        startActivity(openTestDetailsIntent);
    }

    /**
     * This refreshes lastLocation where updateLastLocation can before returning it, so callers get
     * the latest value rather than the cached one.
     */
    public Location getLastLocation() {
        updateLastLocation();
        return lastLocation;
    }
    /**
     * Moves to STARTED in onTestStarted and to FINISHED in onSpeedTestFinished.
     */
    public enum TestState{
        READY,STARTED,FINISHED,RUNNING_PING, RUNNING_DOWNLOAD, RUNNING_UPLOAD
    };

    /**
     * Starts as READY for each new activity instance.
     */
    public TestState testState = TestState.READY;

    public enum ConnectionState{
        UNKNOWN,CONNECTED,DISCONNECTED
    };

    /**
     * Starts UNKNOWN so the first connectivity report is always accepted by
     * isConnectionChangeRelevant.
     */
    public ConnectionState connectionState = ConnectionState.UNKNOWN;

    public enum PermissionState{
        PERMISSION_UNKNOWN, PERMISSION_GRANTED, PERMISSION_DENIED
    }

    /**
     * Location starts unknown, which triggers the check or runtime request in onResume; storage
     * changes only on a result with request code 2.
     */
    public PermissionState locationPermission = PermissionState.PERMISSION_UNKNOWN;
    public PermissionState storagePermission = PermissionState.PERMISSION_UNKNOWN;


    /**
     * Written only by updateLastLocation; it stays null until the client connects with permission.
     */
    public Location lastLocation;

    public GoogleApiClient apiClient;
    /**
     * Static, so the flag is shared by every instance of this activity; onResume sets it and
     * onPause clears it.
     */
    public static boolean resumed;

    /**
     * Set in onCreate, then registered in onResume and unregistered in onPause.
     */
    public ConnectivityReceiver connectivityReceiver;
}
