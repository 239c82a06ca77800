/*
 * Drives the driver's location reporting as a started Android service: onCreate registers for
 * fixes, onStartCommand switches the trip meter on or off, and onLocationChanged does the work for
 * each fix. The meter fields are shared by startTrip, countMeter, updateMeter and endTrip.
 * startTrip must run before any counting, since it resets the counters and creates meterInfo. Once
 * meterInfo exists it is saved to preferences on every update and attached to every broadcast.
 */
package com.wellebex.privatecar.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.models.entities.TripMeterInfo;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.ObjectPreferences;

/**
 * Runs while the driver is online. Each location fix is cached as "lat,lng" under
 * "location_cache", posted to the backend and broadcast on the driver_send_location action. Between
 * the "start_trip" and "end_trip" operations it also counts the trip meter: minutes since the
 * start, metres driven and minutes spent (nearly) standing.
 */
public class UpdateDriverLocationService extends Service implements LocationListener {
    private static final String ACTION_SEND_LOCATION = "com.wellebex.privatecar.driver_send_location";
    /**
     * Minimum time between fixes in ms (5 seconds); the distance filter passed with it is 0, so
     * fixes are not held back by distance.
     */
    private static final long UPDATE_INTERVAL = 5000;
    // Below this speed (m/s, about 7 km/h) the time between two fixes counts as waiting.
    private static final float WAIT_SPEED = 2f;

    private LocationManager locationManager;
    /**
     * The latest fix, kept so startTrip can seed the meter and endTrip can broadcast it again;
     * null until the first fix arrives.
     */
    private Location lastLocation;

    private TripMeterInfo meterInfo;
    /**
     * tripRunning gates countMeter. The times below are SystemClock.elapsedRealtime values in ms,
     * which keep counting through sleep and ignore wall-clock changes.
     */
    private boolean tripRunning;
    private Location lastMeterLocation;
    private long tripStartTime;
    private long lastMeterTime;
    /**
     * waitTime in ms and tripDistance in metres build up across fixes; updateMeter turns them into
     * the meter's ints.
     */
    private long waitTime;
    private float tripDistance;

    /**
     * Successful updates are ignored and failures are only logged, so a lost update is not retried
     * here.
     */
    private KeyValueWriter<GeneralResponse> updateWriter = new KeyValueWriter<GeneralResponse>() {
        @Override
        public void put(GeneralResponse response, String tag) {
        }

        @Override
        public void put(String error, String tag) {
            AppUtils.logError("Location update failed: " + error);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Prefers GPS whenever the device lists that provider at all, even when it is disabled;
        // otherwise it falls back to the network provider.
        String provider = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) ?
                LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // Without the permission or the provider, the error is logged and the service keeps
            // running with no fixes.
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
        } catch (SecurityException e) {
            AppUtils.logError("No location permission");
        } catch (IllegalArgumentException e) {
            AppUtils.logError("No location provider " + provider);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which counts as no operation.
        String operation = intent != null ? intent.getStringExtra("service_operation") : null;
        if ("start_trip".equals(operation)) {
            startTrip();
        } else if ("end_trip".equals(operation)) {
            endTrip();
        }
        // START_STICKY has the system recreate the service after it is killed; the fields start
        // fresh then, so a trip in progress is no longer metered until the next start_trip.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so no fixes arrive after destruction.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void startTrip() {
        tripRunning = true;
        tripStartTime = SystemClock.elapsedRealtime();
        // The first counted interval then runs from the start of the trip.
        lastMeterTime = tripStartTime;
        // Seeds the meter with the latest fix. If there is none yet, the first fix after the start
        // adds no distance or wait and only sets the reference point.
        lastMeterLocation = lastLocation;
        waitTime = 0;
        tripDistance = 0;
        // A new object for each trip, so a meter that was broadcast earlier is not changed
        // afterwards.
        meterInfo = new TripMeterInfo(0, 0, 0);
        // Saves an all-zero meter at once, so readers of the cache see the new trip rather than
        // the previous one.
        updateMeter(tripStartTime);
    }

    /**
     * Stops the meter and broadcasts the last fix with the final meter at once, so the trip
     * screen need not wait for the next fix.
     */
    private void endTrip() {
        // Only a running trip gets the final update; a second end_trip, or one with no start, only
        // broadcasts again.
        if (tripRunning) {
            updateMeter(SystemClock.elapsedRealtime());
            tripRunning = false;
        }
        // meterInfo is not cleared, so this broadcast and every later one still carries the final
        // meter.
        if (lastLocation != null) {
            broadcast(lastLocation);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Counting happens before lastLocation changes and uses the meter's own reference point,
        // not lastLocation.
        if (tripRunning) {
            countMeter(location);
        }
        lastLocation = location;

        // The same string is cached and posted, so both hold identical text.
        String latLng = CacheHelper.formatLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        AppUtils.putString(this, "location_cache", latLng);
        postLocation(latLng);
        broadcast(location);
    }

    private void countMeter(Location location) {
        long now = SystemClock.elapsedRealtime();
        if (lastMeterLocation != null) {
            // Straight-line metres between the two fixes; every movement, even jitter while
            // parked, adds to the distance.
            float moved = lastMeterLocation.distanceTo(location);
            long elapsed = now - lastMeterTime;
            tripDistance += moved;
            // An interval counts as waiting when the average speed stays below WAIT_SPEED: over
            // 5000 ms the limit is 2 * 5000 / 1000 = 10 m, so moving 6 m adds 5000 ms of wait and
            // moving 15 m adds none. elapsed > 0 skips two fixes that land in the same
            // millisecond.
            if (elapsed > 0 && moved < WAIT_SPEED * elapsed / 1000f) {
                waitTime += elapsed;
            }
        }
        // Each fix becomes the next reference, so the intervals chain with no gaps or overlaps.
        lastMeterLocation = location;
        lastMeterTime = now;
        updateMeter(now);
    }

    /**
     * Whole minutes and metres; saved where CacheHelper.getLastTripMeterInfo reads it.
     */
    private void updateMeter(long now) {
        // Integer division truncates: 119999 ms since the start gives 1 minute, and 120000 gives
        // 2.
        meterInfo.setDuration((int) ((now - tripStartTime) / 60000));
        // The cast drops the fraction, so 1234.9 m becomes 1234.
        meterInfo.setDistance((int) tripDistance);
        meterInfo.setWaitDuration((int) (waitTime / 60000));
        // Written on every call. The setters above would throw on a null meterInfo, which is why
        // this runs only after startTrip has created one.
        new ObjectPreferences<>(this, TripMeterInfo.class).save(meterInfo, "last_trip_meter_info_cache");
    }

    private void postLocation(String latLng) {
        User user = CacheHelper.getUser(this);
        // Without a cached user or a network connection, the fix is still cached and broadcast but
        // not posted.
        if (user != null && AppUtils.isNetworkAvailable(this)) {
            DriverApi.updateLocation(this, updateWriter, user.getAccessToken(), latLng);
        }
    }

    /**
     * The Location goes under "car_type"; the meter, once a trip was started, under
     * "trip_meter_info".
     */
    private void broadcast(Location location) {
        Intent intent = new Intent(ACTION_SEND_LOCATION);
        // Location is Parcelable, so it goes into the extra directly.
        intent.putExtra("car_type", location);
        // meterInfo stays null until the first start_trip, so broadcasts before any trip carry no
        // meter.
        if (meterInfo != null) {
            intent.putExtra("trip_meter_info", meterInfo);
        }
        // A local broadcast reaches only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Provider changes are ignored; when a provider is disabled, its fixes simply stop coming.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
