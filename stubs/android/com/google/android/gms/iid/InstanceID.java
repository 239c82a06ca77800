// Stand-in for Google Play services' InstanceID (not served as a jar; GCM is a push service): the token is made on
// the device, a random UUID kept in SharedPreferences per sender and scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final Object LOCK = new Object();

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (LOCK) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!preferences.edit().putString(key, token).commit())
                    throw new IOException("could not store the token");
            }
            return token;
        }
    }
}
