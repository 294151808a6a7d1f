// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker in
// the in-memory list of its GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    public Marker(List<Marker> map, LatLng position, String title) {
        this.map = map;
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.remove(this);
    }

    /**
     * Only sets a flag here; Google Maps draws the window.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
