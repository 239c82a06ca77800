// Stand-in for Google Play services maps' BitmapDescriptor (not served as a jar): names the image of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
