/*
 * A one-button message dialog set up through chained setters that each return this, then shown.
 * The int overloads resolve string resources through the stored context and hand the text to the
 * matching String setter.
 */
package com.wellebex.privatecar.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;

public class MessageDialog extends StyledDialog {

    private Context context;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;

    public MessageDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_message);
        this.context = context;

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);

        // By default the button only dismisses the dialog. setPositiveListener replaces this
        // listener, so a custom listener must call dismiss itself if the dialog should close.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public MessageDialog setTitleText(String titleText) {
        titleView.setText(titleText);
        return this;
    }

    public MessageDialog setTitleText(int resID) {
        setTitleText(context.getString(resID));
        return this;
    }

    public MessageDialog setMessageText(String messageText) {
        messageView.setText(messageText);
        return this;
    }

    public MessageDialog setPositiveText(String positiveText) {
        positiveButton.setText(positiveText);
        return this;
    }

    /**
     * Sets the text of the same positive button as setPositiveText, taking it from a string
     * resource.
     */
    public MessageDialog setButtonText(int resID) {
        setPositiveText(context.getString(resID));
        return this;
    }

    public MessageDialog setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }
}
