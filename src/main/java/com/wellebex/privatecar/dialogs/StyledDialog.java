/*
 * Base for the app's dialogs: it applies the dialog theme without a title bar and, on show, widens
 * the window to full width.
 */
package com.wellebex.privatecar.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.wellebex.privatecar.R;

public class StyledDialog extends Dialog {

    public StyledDialog(Context context) {
        super(context, R.style.MyDialogTheme);
        // Must run before any content is set; this holds because subclasses call setContentView
        // after this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        super.show();
        getWindow().setAttributes(lp);
    }
}
