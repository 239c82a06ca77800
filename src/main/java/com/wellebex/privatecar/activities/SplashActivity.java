/*
 * Requests the configs once and, whatever the outcome, moves on through openHome, which finishes
 * the splash so back never returns to it.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.gcm.RegistrationIntentService;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.UserType;
import com.wellebex.privatecar.models.responses.ConfigResponse;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.GcmUtils;
import com.wellebex.privatecar.utils.KeyValueWriter;

/**
 * Launcher. Loads the configs, starts GCM registration, then opens the home of the cached user's
 * type, or the anonymous home when nobody is signed in.
 */
public class SplashActivity extends BaseActivity implements KeyValueWriter<ConfigResponse> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ApiService.getConfigs(this, this);
    }

    @Override
    public void put(ConfigResponse configs, String tag) {
        // Only a reply carrying a config list replaces the cache.
        if (configs != null && configs.getConfigs() != null) {
            CacheHelper.saveConfigs(this, configs);
        }
        openHome();
    }

    /**
     * Without fresh configs the app goes on with whatever is cached.
     */
    @Override
    public void put(String error, String tag) {
        Log.e("private_car", "" + error);
        openHome();
    }

    private void openHome() {
        // GCM registration starts only when the Play services check passes; the app opens its home
        // either way.
        if (GcmUtils.checkPlayServices(this)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }

        User user = CacheHelper.getUser(this);
        Intent intent;
        // Any user that is neither customer nor driver, and a missing one, gets the anonymous
        // home.
        if (user != null && user.getType() == UserType.CUSTOMER) {
            intent = new Intent(this, CustomerHomeActivity.class);
        } else if (user != null && user.getType() == UserType.DRIVER) {
            intent = new Intent(this, DriverHomeActivity.class);
        } else {
            intent = new Intent(this, AnonymousHomeActivity.class);
        }
        startActivity(intent);
        // Finishing keeps splash out of the back stack.
        finish();
    }
}
