/*
 * A FrameLayout that shows a message for an empty state. At construction it inflates the
 * view_empty layout into itself and finds its tv_empty text view. The two setEmpty overloads write
 * a string resource or a plain string into that view, and do nothing if it was not found.
 */
package com.wellebex.privatecar.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.privatecar.R;

public class EmptyView extends FrameLayout {

    private Context context = null;
    private View rootView = null;
    private TextView emptyTextView = null;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here. Because the frame is passed as the root, the layout is
     * attached to this view and the returned rootView is the frame itself.
     */
    private void init(Context ctx) {
        context = ctx;
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        rootView = inflater.inflate(R.layout.view_empty, this);
        emptyTextView = (TextView) rootView.findViewById(R.id.tv_empty);
    }

    public void setEmpty(int resId){
        if(emptyTextView != null){
            emptyTextView.setText(resId);
        }
    }

    public void setEmpty(String text){
        if(emptyTextView != null){
            emptyTextView.setText(text);
        }
    }
}
