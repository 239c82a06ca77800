// Stand-in for the Fabric crash-kit starter (not served): with(Context, kits...) starts the kits; it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
