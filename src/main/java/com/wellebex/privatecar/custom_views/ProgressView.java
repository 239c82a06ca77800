/*
 * A FrameLayout that inflates the view_progress layout into itself at construction and offers no
 * further methods. Whatever that layout holds is shown as soon as this view is placed.
 */
package com.wellebex.privatecar.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.wellebex.privatecar.R;

public class ProgressView extends FrameLayout {

    private Context context = null;
    private View rootView = null;

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here. Passing this frame as the root attaches the layout
     * directly, so no further setup is needed.
     */
    private void init(Context ctx) {
        context = ctx;
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        rootView = inflater.inflate(R.layout.view_progress, this);
    }
}
