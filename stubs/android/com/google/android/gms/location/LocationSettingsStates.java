// Stand-in for Google Play services location's LocationSettingsStates (not served as a jar): the app reads none of it.
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
