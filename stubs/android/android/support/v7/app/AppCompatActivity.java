// Stand-in for the Android support library's AppCompatActivity (not served as a jar): the platform Activity with
// its own action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null)
            supportActionBar = new ActionBar(this);
        return supportActionBar;
    }
}
