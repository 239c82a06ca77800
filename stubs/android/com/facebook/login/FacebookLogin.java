// Stand-in for Facebook Login (Facebook SDK, not served as a jar), a sign-in service: logIn signs the
// device's account in at once and answers with its id and an access token, both made on the device.
package com.facebook.login;

import java.util.Random;
import java.util.UUID;

public class FacebookLogin {

    private static final String ACCOUNT_ID = String.valueOf(new Random().nextLong() >>> 1);

    public interface Callback {
        void onLogin(String id, String token);
    }

    public static void logIn(Callback callback) {
        callback.onLogin(ACCOUNT_ID, UUID.randomUUID().toString());
    }
}
