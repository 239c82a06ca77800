// Stand-in for the Fabric crash-kit starter under its shrunk name (not served): a(Context, kits...) is Fabric.with;
// it does nothing.
package a.a.a.a;

import android.content.Context;

public class c {

    public static c a(Context context, Object... kits) {
        return new c();
    }
}
