/*
 * Computes a map position between two coordinates for a fraction from 0 to 1. MarkerAnimation
 * calls it once per animation frame.
 */
package com.wellebex.privatecar.utils;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * A straight line in latitude and longitude.
     */
    class LinearLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Fraction 0.5 between latitudes 10 and 20 gives 15. A fraction of 0 returns a, and 1
            // returns b.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
