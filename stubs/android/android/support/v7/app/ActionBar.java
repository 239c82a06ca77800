// Stand-in for the Android support library's ActionBar (not served as a jar): hands on to the activity's platform
// action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {

    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
