package com.google.maps.android.a;

/**
 * A point: a = x, b = y.
 */
public class b_2 {
    public final double a;
    public final double b;

    public b_2(double x, double y) {
        this.a = x;
        this.b = y;
    }
}
