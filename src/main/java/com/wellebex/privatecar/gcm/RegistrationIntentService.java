/*
 * Obtains a GCM registration token for the project number held in string resources, on the
 * IntentService worker thread. It stores the token through GcmUtils and, when a user is already
 * cached, also marks the token as changed.
 */
package com.wellebex.privatecar.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.GcmUtils;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            // Blocks on network I/O; onHandleIntent runs on the service's worker thread, which stays
            // alive until the token is stored.
            String token = instanceID.getToken(getResources().getString(R.string.project_number),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);

            GcmUtils.setGcmToken(getApplicationContext(), token);

            // Without a cached user, the token is stored but not flagged as changed.
            if(CacheHelper.getUser(getApplicationContext()) != null){
                GcmUtils.setGcmTokenChanged(getApplicationContext(), true);
            }

            Log.e("RegIntentService", "New GCM Token received");

        } catch (IOException e) {
            // An IOException from getToken skips both stores, leaving the previously saved token
            // and flag as they were.
            e.printStackTrace();
        }
    }
}
