package com.google.maps.android.c;

import com.google.android.gms.maps.model.LatLng;

/**
 * Spherical mercator projection
 */
public class b_2 {
    final double a;

    /**
     * Spherical mercator projection
     * @param worldWidth width of the projected world
     */
    public b_2(double worldWidth) {
        this.a = worldWidth;
    }

    /**
     * Projects a LatLng into a point.
     */
    public a_2 a(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;

        double sinLat = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 * Math.log((1 + sinLat)/(1 - sinLat)) / (-2 * Math.PI) + 0.5;

        return new a_2(x * a, y * a);
    }
}
