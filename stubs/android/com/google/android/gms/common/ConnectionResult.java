// Stand-in for Google Play services' ConnectionResult (not served as a jar): the outcome of reaching the services.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
