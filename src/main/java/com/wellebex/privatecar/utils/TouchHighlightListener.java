/*
 * Darkens a view's image or background while a finger presses it, and restores it on release, on
 * cancel, or when the finger moves off the view. On each press, a fresh copy of the drawable
 * resource given to the constructor is tinted and installed on the view. Later events clear the
 * color filter from whatever drawable the view holds at that point.
 */
package com.wellebex.privatecar.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class TouchHighlightListener implements View.OnTouchListener {
    /**
     * Resource id of the drawable that is reloaded and tinted on each press.
     */
    int drawableRes;
    private Activity activity;

    public TouchHighlightListener(Activity activity, int drawableRes) {
        this.drawableRes = drawableRes;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                applyColorFilter(v, Color.LTGRAY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                applyColorFilter(v, null);
                break;
            case MotionEvent.ACTION_MOVE:
                // Remove the highlight once the finger leaves the view
                Rect rect = new Rect();
                v.getLocalVisibleRect(rect);
                // getLocalVisibleRect works in view-local coordinates, which is the same space as
                // event.getX and event.getY.
                if(!rect.contains((int)event.getX(), (int)event.getY())) {
                    applyColorFilter(v, null);
                }
                break;
        }
        return false;
    }

    private void applyColorFilter(View v, Integer color){
        // ImageButtons are tinted through their image and other views through their background.
        Drawable drawable = v instanceof ImageButton ? ((ImageButton) v).getDrawable() : v.getBackground();
        if (color == null) drawable.clearColorFilter();
        else {
            // Multiplies each color channel by light gray, which darkens the drawable.
            LightingColorFilter filter = new LightingColorFilter(color, 1);
            // mutate gives this copy its own state, so the filter does not spread to other
            // drawables loaded from the same resource.
            drawable = activity.getResources().getDrawable(drawableRes).mutate();
            drawable.setColorFilter(filter);

            if (v instanceof ImageButton) ((ImageButton) v).setImageDrawable(drawable);
            else v.setBackgroundDrawable(drawable);
        }

        // Forces a redraw after the filter changes on API levels below Honeycomb.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            drawable.invalidateSelf();
    }
}
