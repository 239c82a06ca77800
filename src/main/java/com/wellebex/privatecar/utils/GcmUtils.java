package com.wellebex.privatecar.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.models.responses.GeneralResponse;

public class GcmUtils {
    private static final String GCM_TOKEN_KEY = "gcm_token_cache";
    private static final String GCM_TOKEN_CHANGED_KEY = "gcm_token_changed_cache";

    /**
     * True when Google Play services can be used on this device.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            AppUtils.logError("Google Play services not available: " + resultCode);
            return false;
        }
        return true;
    }

    public static void setGcmToken(Context context, String token) {
        AppUtils.putString(context, GCM_TOKEN_KEY, token);
    }

    public static String getGcmToken(Context context) {
        return AppUtils.getString(context, GCM_TOKEN_KEY, null);
    }

    /**
     * Set when a new token still has to be sent to the backend.
     */
    public static void setGcmTokenChanged(Context context, boolean changed) {
        AppUtils.putBoolean(context, GCM_TOKEN_CHANGED_KEY, changed);
    }

    public static boolean isGcmTokenChanged(Context context) {
        return AppUtils.getBoolean(context, GCM_TOKEN_CHANGED_KEY, false);
    }

    /**
     * Sends a token flagged changed with the signed-in user's access token; the flag is cleared
     * once the backend accepts it.
     */
    public static void sendGcmTokenIfChanged(final Context context) {
        if (!isGcmTokenChanged(context) || getGcmToken(context) == null)
            return;
        ApiService.updateGcmToken(context, new KeyValueWriter<GeneralResponse>() {
            @Override
            public void put(GeneralResponse response, String tag) {
                if (response.isSuccess())
                    setGcmTokenChanged(context, false);
            }

            @Override
            public void put(String error, String tag) {
                AppUtils.logError(error);
            }
        }, CacheHelper.getUser(context).getAccessToken(), getGcmToken(context));
    }
}
