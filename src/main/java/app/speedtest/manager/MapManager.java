/*
 * Keeps one GoogleMap marker per stored result, keyed by result id. Adding a result again replaces
 * its marker instead of stacking a second one, and highlightResult can find the marker later.
 * Nothing is drawn until setMap supplies the map.
 */
package app.speedtest.manager;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import app.speedtest.model.SpeedTest;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The results on the map: one marker per result id.
 */
public class MapManager {
    public static LatLng defaultLocation = new LatLng(0, 0);

    public final Context context;
    public GoogleMap googleMap;
    public Map<Long, Marker> markers = new HashMap<>();

    public MapManager(Context context) {
        this.context = context;
    }

    public void setMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /** Puts a stored result on the map, in place of an earlier marker of the same result. */
    public void addResult(SpeedTest speedTest) {
        // An id of 0 is a result Room has not yet inserted, so there is no key to track it by.
        if (googleMap == null || speedTest.id == 0) {
            return;
        }
        // The old marker is taken off the map as well as out of markers.
        Marker old = markers.remove(speedTest.id);
        if (old != null) {
            old.remove();
        }
        // Speeds are in kbit/s, so 16777 goes into the title as 16.777; latency goes in as ms.
        markers.put(speedTest.id, googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(speedTest.latitude, speedTest.longitude))
                .title(context.getString(R.string.history_values, speedTest.downloadSpeed / 1000.0,
                        speedTest.uploadSpeed / 1000.0, speedTest.latency))));
    }

    /** Opens the result's marker and moves the camera to it. */
    public void highlightResult(SpeedTest speedTest) {
        Marker marker = markers.get(speedTest.id);
        if (googleMap != null && marker != null) {
            marker.showInfoWindow();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12f));
        }
    }
}
