// Stand-in for Google Play services maps' BitmapDescriptor (not served as a jar): a marker image, never drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
