package com.google.maps.android.projection;

import com.google.android.gms.maps.model.LatLng;

/**
 * Spherical mercator projection
 */
public class SphericalMercatorProjection {
    final double mWorldWidth;

    /**
     * Spherical mercator projection
     * @param worldWidth width of the projected world
     */
    public SphericalMercatorProjection(double worldWidth) {
        this.mWorldWidth = worldWidth;
    }

    /**
     * Projects a LatLng into a point.
     */
    public Point toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;

        double sinLat = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 * Math.log((1 + sinLat)/(1 - sinLat)) / (-2 * Math.PI) + 0.5;

        return new Point(x * mWorldWidth, y * mWorldWidth);
    }
}
