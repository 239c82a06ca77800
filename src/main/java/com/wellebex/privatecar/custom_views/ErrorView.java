/*
 * A FrameLayout that shows an error. At construction it inflates the view_error layout into itself
 * and finds two children: a tv_error text view and an ib_refresh image button. The setError
 * overloads write a string resource or a plain string into the text view. setRefreshListener
 * attaches a caller's click handler to the button. Each setter does nothing if its child view was
 * not found.
 */
package com.wellebex.privatecar.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellebex.privatecar.R;

public class ErrorView extends FrameLayout {

    private Context context = null;
    private View rootView = null;
    private TextView errorTextView = null;
    private ImageButton refreshButton;

    public ErrorView(Context context) {
        super(context);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both children are looked up once here, so the setters below depend on the layout providing
     * these ids.
     */
    private void init(Context ctx) {
        context = ctx;
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        rootView = inflater.inflate(R.layout.view_error, this);
        errorTextView = (TextView) rootView.findViewById(R.id.tv_error);
        refreshButton = (ImageButton) rootView.findViewById(R.id.ib_refresh);
    }

    /**
     * The owner supplies the retry action here. This view does nothing itself when the button is
     * pressed.
     */
    public void setRefreshListener(OnClickListener listener){
        if(refreshButton != null){
            refreshButton.setOnClickListener(listener);
        }
    }

    public void setError(int resId){
        if(errorTextView != null){
            errorTextView.setText(resId);
        }
    }

    public void setError(String error){
        if(errorTextView != null){
            errorTextView.setText(error);
        }
    }
}
