/*
 * Shows stored speed test results on a Google map and fills the top counters for test count,
 * places and the cellular and Wi-Fi percentages. The map is built lazily: onResume creates a
 * MapManager and a child SupportMapFragment once per view, and onMapReady hands the GoogleMap to
 * the manager, styles it and loads results for the saved filter. onDestroyView removes the child
 * and clears the flags so the next onResume builds a new map. applyFilter saves a changed filter,
 * restyles the buttons and reloads the markers through SpeedTestStats callbacks kept in fields.
 */
package app.speedtest.stats;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.speedtest.db.SpeedTestDao;
import app.speedtest.manager.MapManager;
import app.speedtest.model.FilterButton;
import app.speedtest.model.SpeedTest;
import app.speedtest.model.validation.ResultChecker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import measurement.log.Logger;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences.ResultFilter;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;
import meteor.test.and.grade.internet.connection.speed.utils.TimePeriod;

/**
 * Map and stats screen: puts stored results on the map under the ALL, BEST or WORST filter and
 * fills the top stats counters. onMapReady is its override of OnMapReadyCallback, and this fragment
 * is passed to mapFragment.getMapAsync(this).
 */
public class MapAndStatsFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Bundle key for the index passed to newInstance.
     */
    static final String ARG_OBJECT = "object";
    private static final String TAG = "MapAndStatsFragment";

    public View rootView;
    public FrameLayout mapContainer;
    public MapManager mapManager;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * refreshStats posts delayed work to it.
     */
    public Handler handler = new Handler();

    public TextView allResultsView;
    public TextView bestResultView;
    public TextView worstResultView;

    /**
     * Current filter, read from preferences at construction and changed by applyFilter; it decides
     * which button is drawn selected and which results selectButton loads.
     */
    public ResultFilter selectedFilter;

    public CardView gpsSwitchedOnCard;
    public CardView noPermissionCard;

    /**
     * Fragments are recreated through the no-argument constructor, so the index travels in the
     * arguments bundle rather than a constructor parameter.
     */
    public static MapAndStatsFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_OBJECT, index);
        MapAndStatsFragment mapAndStatsFragment = new MapAndStatsFragment();
        mapAndStatsFragment.setArguments(bundle);

        return mapAndStatsFragment;
    }

    public MapAndStatsFragment() {
        // Reading the filter here means a recreated fragment starts on the stored preference
        // rather than a default.
        selectedFilter = AppPreferences.getInstance().getResultFilter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_map, container, false);

        mapContainer = rootView.findViewById(R.id.mapContainer);

        // Filter results.
        allResultsView = rootView.findViewById(R.id.tvAllResults);
        bestResultView = rootView.findViewById(R.id.tvBestResult);
        worstResultView = rootView.findViewById(R.id.tvWorstResult);
        List<FilterButton> filtersButtons = new ArrayList<>(3);

        filtersButtons.add(new FilterButton(allResultsView, ResultFilter.ALL));
        filtersButtons.add(new FilterButton(bestResultView, ResultFilter.BEST));
        filtersButtons.add(new FilterButton(worstResultView, ResultFilter.WORST));

        // index++ gives each listener its button's position, 0 for ALL, 1 for BEST and 2 for
        // WORST, matching the list order that applyFilter indexes into.
        int index = 0;
        for(FilterButton filterButton : filtersButtons) {
            filterButton.view.setClickable(true);
            filterButton.view.setOnClickListener(
                    new FilterClickListener(this, filtersButtons, index++));

            // selectButton also calls loadFilteredResults. That returns at once while mapManager
            // is still null, which holds until onResume creates it. Results are loaded later from
            // onMapReady.
            if (selectedFilter == filterButton.filter) {
                selectButton(filterButton);
            }
        }

        gpsSwitchedOnCard = rootView.findViewById(R.id.layoutGpsSwitchedOn);
        noPermissionCard = rootView.findViewById(R.id.layoutNoPermission);

        FloatingActionButton locationFab = rootView.findViewById(R.id.fabLocation);
        locationFab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mapManager != null) {
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        // Only a MainActivity host supplies a location; another host or a null
                        // location leaves the camera where it is.
                        Location location = ((MainActivity)activity).getLastLocation();
                        if (location != null) {
                            float currentZoom = 12f;
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            GoogleMap map = mapManager.googleMap;
                            // The update is skipped when 12 is greater than the maximum zoom.
                            if (map != null && !(currentZoom > map.getMaxZoomLevel())) {
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoom));
                            }
                        }
                    }
                }
            }});

        // Top stats load here, apart from the map, so the counters can fill before the map is
        // ready.
        loadTopStats(rootView);

        // The context is cast to FragmentHost, so the hosting activity must implement it or the
        // cast throws ClassCastException.
        FragmentHost host = (FragmentHost) getContext();
        host.onFragmentAttached(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removing the child map and resetting mapReady, mapInitialized and mapManager lets
        // onResume build a fresh map for the next view.
        if (mapFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(mapFragment);
            // A commit after the state is saved throws IllegalStateException; it is logged here so
            // teardown still reaches super.onDestroyView.
            try {
                ft.commit();
            } catch (Exception e) {
                Logger.exception(TAG, e);
            }

            mapReady = false;
            mapInitialized = false;
            mapManager = null;
        }

        super.onDestroyView();
    }

    public void refreshStats() {
        SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(getContext()).dao();
        // The latest result is read on the calling thread, and its display is deferred by 300 ms
        // through LatestResultRunnable.
        final SpeedTest lastResult = speedTestDao.latestSpeedTest();

        handler.postDelayed(new LatestResultRunnable(this, lastResult), 300);
    }

    public void resetMapCamera() {
        MapManager manager = mapManager;
        if (manager == null) {
            return;
        }
        GoogleMap map = manager.googleMap;
        if (map != null) {
            // Zoom 0 at MapManager.defaultLocation gives the widest view of the map.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(MapManager.defaultLocation, 0.0F));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // mapInitialized makes this setup run once per view, and onDestroyView clears it.
        if (!mapInitialized) {
            mapManager = new MapManager(getContext());

            mapFragment = new SupportMapFragment();

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            ft.add(mapContainer.getId(), mapFragment);
            try {
                ft.commit();
            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
            // The cast to int truncates the pixel margin toward zero.
            int margin = (int) AppUtils.dpToPx(getContext(), 1.8f);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, margin);
            // setMarginStart and setMarginEnd exist only from API 17; below that only the left and
            // right margins set above apply.
            if (Build.VERSION.SDK_INT >= 17) {
                params.setMarginEnd(margin);
                params.setMarginStart(margin);
            }

            // The child's view may not exist yet right after the commit, and in that case the null
            // check leaves the margins unset.
            View mapView = mapFragment.getView();
            if (mapView != null) {
                mapView.setLayoutParams(params);
            }

            if(mapFragment != null) {
                // getMapAsync delivers the GoogleMap to onMapReady on the main thread.
                mapFragment.getMapAsync(this);
            }

            mapInitialized = true;
        }

        boolean locationPermissionGranted = false;

        // Check if we're granted Location permission.
        int permissionCoarse = ContextCompat.checkSelfPermission(Application.getAppContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionFine = ContextCompat.checkSelfPermission(Application.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Either the coarse or the fine grant is enough. With neither, the no-permission card and
        // its settings button are shown and the GPS card is left as it was.
        if ((permissionCoarse == PackageManager.PERMISSION_GRANTED) ||
                (permissionFine == PackageManager.PERMISSION_GRANTED)) {
            locationPermissionGranted = true;
        }
        if (!locationPermissionGranted) {
            View settingsButton = rootView.findViewById(R.id.btSettingsPermissionMapFragment);
            settingsButton.setOnClickListener(
                    new SettingsPermissionListener(MapAndStatsFragment.this));

            noPermissionCard.setVisibility(View.VISIBLE);
        } else {
            noPermissionCard.setVisibility(View.GONE);

            // The GPS card shows only when permission is granted but GPS is off.
            if (AppUtils.isGpsEnabled(getContext())) {
                gpsSwitchedOnCard.setVisibility(View.GONE);
            } else {
                gpsSwitchedOnCard.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean mapInitialized = false;
    public SupportMapFragment mapFragment;

    // Checked when the map becomes ready.
    public boolean mapReady;

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        Logger.debug(TAG, "[map] onMapReady");
        // Only the first callback for a view sets up the map; onDestroyView clears mapReady.
        if (mapReady) {
            return;
        }
        mapReady = true;

        // With no manager, mapReady stays true, so later callbacks return early until
        // onDestroyView resets it.
        if (mapManager == null) {
            return;
        }
        mapManager.setMap(googleMap);

        // Set style.
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style_json);
        GoogleMap map = mapManager.googleMap;
        if (map != null) {
            // A style error is logged and setup carries on, so results still load on an unstyled
            // map.
            try {
                map.setMapStyle(style);
            } catch (Exception e) {
                Logger.exception("GoogleMapManager", e);
            }
        }

        if (mapFragment == null) {
            return;
        }

        if (mapManager != null) {
            // The filter is read from preferences here rather than from selectedFilter.
            loadFilteredResults(AppPreferences.getInstance().getResultFilter());
        }
    }

    public final void loadTopStats(final View rootView) {
        final SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(getContext()).dao();

        SpeedTestStats.LongCallback callback = new SpeedTestStats.LongCallback() {
            @Override public void onLongLoaded(Long callbackValue) {
                // The value is turned into text by string concatenation, so a null count shows as
                // "null".
                setTopStat(rootView, R.id.tvTopStatsTestsValue, "" + callbackValue);
            }
        };
        SpeedTestStats.SpeedTestCountTask task = new SpeedTestStats.SpeedTestCountTask(
            speedTestDao, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        SpeedTestStats.CountCallback placesCallback = new SpeedTestStats.CountCallback() {
            @Override public void onCountLoaded(Long callbackValue) {
                setTopStat(rootView, R.id.tvTopStatsPlacesValue, "" + callbackValue);
            }
        };
        SpeedTestStats.GridCountTask gridCountTask = new SpeedTestStats.GridCountTask(
            speedTestDao, placesCallback);
        gridCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        SpeedTestStats.FloatCallback ratioCallback = new SpeedTestStats.FloatCallback() {
            @Override public void onFloatLoaded(Float callbackValue) {
                // The callback value is a fraction shown as the cellular percentage, and Wi-Fi
                // gets the rest. For 0.375 this shows 38% and 63%, because each side is rounded on
                // its own and the two can add up to 101.
                setTopStat(rootView, R.id.tvTopStatsPercenteCellValue,
                    Math.round(callbackValue * 100) + "%");
                float ratio = 1 - callbackValue;
                setTopStat(rootView, R.id.tvTopStatsPercenteWifiValue,
                    Math.round(ratio * 100) + "%");
            }
        };
        SpeedTestStats.RatioTask ratioTask = new SpeedTestStats.RatioTask(
            speedTestDao, ratioCallback);
        ratioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The tasks hold their callbacks weakly, so the fragment keeps them until they are done.
        topStatsCallbacks = new Object[]{callback, placesCallback, ratioCallback};
    }

    public Object[] topStatsCallbacks;
    public SpeedTestStats.SpeedTestCallback resultCallback;
    public SpeedTestStats.SpeedTestListCallback resultsCallback;

    public final void setTopStat(View rootView, int viewId, String value) {
        Logger.debug(TAG, "setTopStat: " + value);
        TextView textView = rootView.findViewById(viewId);
        textView.setText(value);
    }

    /**
     * This does nothing without mapManager. Before loading, it clears the markers map and calls
     * map.clear(), so the new filter starts from an empty marker set.
     */
    public final void loadFilteredResults(ResultFilter resultFilter) {
        if (mapManager == null) {
            return;
        }

        // A new SpeedTestStats is made for each load, and each callback lambda is assigned to a
        // field so it stays referenced after this method returns, as with topStatsCallbacks.
        SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(getContext()).dao();
        final SpeedTestStats speedTestStats = new SpeedTestStats(speedTestDao);

        MapManager manager = mapManager;
        if (manager != null) {
            // Clearing both the manager's marker map and the GoogleMap keeps the two in step
            // before new markers are added.
            Map<Long, Marker> markers = manager.markers;
            if (markers != null) {
                markers.clear();
            }
            GoogleMap map = manager.googleMap;
            if (map != null) {
                map.clear();
            }
        }

        switch (resultFilter) {
            case BEST:
                // BEST and WORST each load one result, add it and highlight it; a null result
                // leaves the cleared map empty.
                speedTestStats.loadBestSpeedTest(resultCallback = speedTest -> {
                    if (speedTest != null) {
                        showResultOnMap(speedTest);
                        if (mapManager != null) {
                            mapManager.highlightResult(speedTest);
                        }
                    }
                });
                break;
            case WORST:
                speedTestStats.loadWorstSpeedTest(resultCallback = speedTest -> {
                    if (speedTest != null) {
                        showResultOnMap(speedTest);
                        if (mapManager != null) {
                            mapManager.highlightResult(speedTest);
                        }
                    }
                });
                break;
            case ALL:
                TimePeriod timePeriod = TimePeriod.ALL_TIME;
                // The lower bound is now minus the period's length in milliseconds, and it is
                // passed to loadSpeedTestsSince.
                long timePeriodMillis = System.currentTimeMillis() - timePeriod.millis;

                speedTestStats.loadSpeedTestsSince(resultsCallback = callbackValue -> {
                    if (callbackValue != null && !callbackValue.isEmpty()) {
                        Iterator<? extends SpeedTest> iterator = callbackValue.iterator();
                        while(iterator.hasNext()) {
                            SpeedTest speedTest = iterator.next();

                            showResultOnMap(speedTest);
                        }

                        // The latest result was already added in the loop; it is passed to
                        // showResultOnMap a second time and then highlighted.
                        SpeedTest lastResult = speedTestStats.findLastSpeedTest(callbackValue);
                        if (lastResult != null) {
                            showResultOnMap(lastResult);
                            if (mapManager != null) {
                                mapManager.highlightResult(lastResult);
                            }
                        }
                    }
                }, timePeriodMillis);
                break;
            default:
                break;
        }
    }

    /**
     * Static entry that takes the fragment explicitly and only forwards to applyFilter.
     */
    public static void selectFilterFrom(MapAndStatsFragment mapAndStatsFragment,
            List<FilterButton> filterButtons, int index) {
        mapAndStatsFragment.applyFilter(filterButtons, index);
    }

    public final void applyFilter(List<FilterButton> filterButtons, int index) {
        FilterButton selectedFilterButton = filterButtons.get(index);
        ResultFilter newFilter = selectedFilterButton.filter;
        // Choosing the filter that is already selected returns early, so nothing is saved,
        // restyled or reloaded.
        if (selectedFilter != newFilter) {
            selectedFilter = newFilter;

            // The filter's int value is stored under pref_map_filter; apply() writes it to disk
            // asynchronously.
            AppPreferences.getInstance().getPreferences().edit().putInt(
                    "pref_map_filter", selectedFilter.getValue()).apply();
        } else {
            return;
        }

        for (int i = 0; i < filterButtons.size(); i++) {
            FilterButton filterButton = filterButtons.get(i);

            // Every button is reset to the normal style first, and then the one matching
            // selectedFilter is restyled and tracked.
            filterButton.view.setBackgroundResource(R.drawable.button_white_toggle_normal);
            filterButton.view.setTextColor(Color.WHITE);

            if (selectedFilter == filterButton.filter) {
                selectButton(filterButton);
                // Analytics.
                Analytics.INSTANCE.trackEvent("map_and_stats_fragment",
                        "filter_map", selectedFilter.name(), null);
            }
        }
    }

    public final void selectButton(FilterButton filterButton) {
        filterButton.view.setBackgroundResource(R.drawable.button_white_toggle_selected);
        filterButton.view.setTextColor(getResources().getColor(R.color.filter_selected_text_color));

        // Styling a button also reloads markers for selectedFilter, so each selection clears and
        // repopulates the map.
        loadFilteredResults(selectedFilter);
    }

    /**
     * mapType takes a GoogleMap MAP_TYPE constant; calls made before the map is set are ignored.
     */
    public void setMapType(int mapType) {
        if (mapManager != null && mapManager.googleMap != null) {
            mapManager.googleMap.setMapType(mapType);
        }
    }

    public void showResultOnMap(SpeedTest speedTest) {
        if (mapManager == null) {
            return;
        }

        if (speedTest != null) {
            // A result is added only when ResultChecker.check returns non-null for it.
            if (ResultChecker.check(getContext(), speedTest) != null) {
                mapManager.addResult(speedTest);
            }
        }
    }
}
