// Stand-in for the Facebook SDK's initialiser under its shrunk name (not served): a(Context) is sdkInitialize;
// it does nothing.
package com.facebook;

import android.content.Context;

public class k {

    public static void a(Context context) {
    }
}
