package com.wellebex.privatecar.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.wellebex.privatecar.utils.AppUtils;

/**
 * Starts RegistrationIntentService to retrieve a new token from GCM
 * whenever the instance ID token is refreshed.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Token refresh is delegated to RegistrationIntentService, which fetches and stores the new
     * token.
     */
    @Override
    public void onTokenRefresh() {
        AppUtils.logError("InstanceIDListenerService onTokenRefresh()");
        // Get updated InstanceID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
