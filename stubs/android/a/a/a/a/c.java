// Stand-in for the Fabric crash-kit starter under its shrunk name (not served): a(Context, kits...) is Fabric.with;
// it only holds what it was given.
package a.a.a.a;

import android.content.Context;

public class c {

    private static c instance;

    private final Context context;
    private final Object[] kits;

    private c(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized c a(Context context, Object... kits) {
        instance = new c(context, kits);
        return instance;
    }
}
