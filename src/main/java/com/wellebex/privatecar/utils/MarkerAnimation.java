/*
 * Animates a map marker by running a ValueAnimator from 0 to 1. On each frame it sets the marker
 * to the interpolator's point between the start and final positions.
 */
package com.wellebex.privatecar.utils;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimation {
    private static final long DURATION = 3000;

    /**
     * Moves the marker from where it is to the final position over three seconds.
     */
    public static void animateMarker(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        // Captured once, so every frame interpolates from the same origin rather than from the
        // marker's moving position.
        final LatLng startPosition = marker.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction already includes the animator's time interpolator.
                float fraction = animation.getAnimatedFraction();
                marker.setPosition(latLngInterpolator.interpolate(fraction, startPosition, finalPosition));
            }
        });
        animator.start();
    }
}
