// Stand-in for Google Play services maps' CameraUpdate (not served as a jar): a new target for the camera, or none.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
