/*
 * Builds and immediately shows progress and yes/no dialogs, returning each so the caller can
 * dismiss it later. The call dialogs are yes/no dialogs whose yes button starts a phone call to
 * the given number.
 */
package com.wellebex.privatecar.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.wellebex.privatecar.R;

public class DialogHelper {

    /**
     * Shows a spinner with the message; back does not close it.
     */
    public static ProgressDialog showProgressDialog(Context context, int messageId) {
        return showProgressDialog(context, messageId, false);
    }

    public static ProgressDialog showProgressDialog(Context context, int messageId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageId));
        // Indeterminate means a spinning indicator with no progress value.
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        // Touching outside never closes the dialog. When cancelable is true, only the back button
        // does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Asks "Call phone?" and dials on yes.
     */
    public static AlertDialog showCallDialog(Context context, String phone) {
        // The number doubles as the name shown in the question.
        return showCallDialog(context, phone, phone);
    }

    /**
     * Asks "Call name?" and dials the phone on yes.
     */
    public static AlertDialog showCallDialog(final Context context, String name, final String phone) {
        // A space goes only between the "call" text and the name. The question mark resource
        // follows the name directly, so "Call" and "Support" give "Call Support?".
        String message = context.getString(R.string.call) + " " + name + context.getString(R.string.question_mark);
        return showYesNoDialog(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call directly rather than opening the dialer with the
                // number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.logError("No activity to call " + phone);
                }
            }
        }, null);
    }

    public static AlertDialog showYesNoDialog(Context context, int messageId, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        return showYesNoDialog(context, context.getString(messageId), yesListener, noListener);
    }

    /**
     * A null listener just closes the dialog.
     */
    public static AlertDialog showYesNoDialog(Context context, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // Builder.show creates and shows the dialog in one step and returns it.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.yes, yesListener)
                .setNegativeButton(R.string.no, noListener)
                .show();
    }
}
