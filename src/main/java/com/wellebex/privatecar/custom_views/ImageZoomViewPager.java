/*
 * A ViewPager that guards touch interception. An IllegalArgumentException thrown by the superclass
 * is caught, and the event is then not intercepted.
 */
package com.wellebex.privatecar.custom_views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageZoomViewPager extends ViewPager {

    public ImageZoomViewPager(Context context) {
        super(context);
    }

    public ImageZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean val = false;
        try {
            val = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Only the stack trace is printed. val keeps its false default, so the child keeps the
            // gesture.
            e.printStackTrace();
        }
        return val;
    }
}
