// Stand-in for Google Play services maps' GoogleMap (not served as a jar; the map is a renderer): keeps its
// markers, its camera and its UI settings.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            target = update.target;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The stand-in map has nothing left to render, so the callback runs on the next turn of the main looper.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
