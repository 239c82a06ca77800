package com.google.maps.android.c;

import com.google.maps.android.a.b_2;

/**
 * A point in projected coordinates.
 */
public class a_2 extends b_2 {
    public a_2(double x, double y) {
        super(x, y);
    }
}
