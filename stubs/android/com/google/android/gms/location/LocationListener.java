// Stand-in for Google Play services location's LocationListener (not served as a jar).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
