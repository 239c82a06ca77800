// Stand-in for the Android support library's FragmentManager (not served as a jar): wraps the platform
// FragmentManager.
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentTransaction;

public class FragmentManager {

    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public Fragment findFragmentById(int id) {
        return platform.findFragmentById(id);
    }

    public FragmentTransaction beginTransaction() {
        return platform.beginTransaction();
    }
}
