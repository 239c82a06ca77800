// Stand-in for the Android support library's AlertDialog.Builder under its shrunk name (not served as a jar):
// b(message), a(text, listener) positive, b(text, listener) negative, c() show; hands on to android.app.AlertDialog.Builder.
package android.support.v7.a.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class a_2 {

    private final AlertDialog.Builder builder;

    public a_2(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public a_2 b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public a_2 a(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public a_2 b(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialog c() {
        return builder.show();
    }
}
