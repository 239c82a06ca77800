// Stand-in for the Facebook SDK's initialiser under its shrunk name (not served): a(Context) is sdkInitialize;
// it only holds the context it was given.
package com.facebook;

import android.content.Context;

public class k {

    private static Context applicationContext;

    public static synchronized void a(Context context) {
        applicationContext = context;
    }
}
