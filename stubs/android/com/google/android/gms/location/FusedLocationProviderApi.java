// Stand-in for Google Play services location's FusedLocationProviderApi (not served as a jar; location is the
// device): hands on to android.location.LocationManager's GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves fixes from LocationManager's GPS and network providers instead of the fused provider, and
 * uses only the request's interval; it does not check that the client is connected, unlike Play
 * services, which throws IllegalStateException, and each request or removal reports SUCCESS even
 * when neither provider exists.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known fix of the GPS and network providers, or null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
            }
        }
        return best;
    }

    /**
     * Fixes arrive on the main looper; once the client is disconnected they stop.
     */
    public synchronized PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                                     final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final LocationManager manager = manager(client);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    manager.removeUpdates(this);
                    synchronized (FusedLocationProviderApi.this) {
                        if (forwarders.get(listener) == this)
                            forwarders.remove(listener);
                    }
                }
            }
        };
        forwarders.put(listener, forwarder);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
            }
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null)
            manager(client).removeUpdates(forwarder);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }
}
