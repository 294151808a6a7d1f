// Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment): no
// renderer; its view is an empty frame and its GoogleMap keeps markers and camera in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame here; Google Maps returns its rendered map view.
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back on the main thread with the map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
