// Stand-in for Google Play services maps' CameraPosition (not served as a jar): where the map looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
