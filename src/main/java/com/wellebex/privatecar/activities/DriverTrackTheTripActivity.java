/*
 * Runs the driver's view of a trip in progress: a map with driver and destination pins, a meter of
 * duration, distance, wait and cost, and the hand-off to a payment screen once the trip ends.
 * Rates come from the cached trip request or, failing that, from ApiService.getFares, whose answer
 * arrives in put. While the activity is started, locationReceiver takes each location broadcast,
 * moves the driver pin and refreshes the meter. After the driver confirms the end, it either opens
 * the cash screen or calls DriverApi.endTrip, whose answer in put picks the next payment screen.
 */
package com.wellebex.privatecar.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;
import com.wellebex.privatecar.models.entities.Fare;
import com.wellebex.privatecar.models.entities.TripMeterInfo;
import com.wellebex.privatecar.models.enums.PaymentType;
import com.wellebex.privatecar.models.responses.EndTripResponse;
import com.wellebex.privatecar.models.responses.FaresResponse;
import com.wellebex.privatecar.services.UpdateDriverLocationService;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.AppUtils;

import java.util.List;
import java.util.Locale;

public class DriverTrackTheTripActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, KeyValueWriter {
    private TextView rideNoView;
    private TextView durationView;
    private TextView distanceView;
    private TextView waitView;
    private TextView costView;
    private ImageButton navigateButton;
    SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private Marker driverMarker;
    private Marker destinationMarker;
    private DriverTripRequestInfo tripRequest;
    /**
     * Rates read by calculateFare; they stay 0 until applyFare or onRestoreInstanceState sets
     * them.
     */
    float openFare;
    float kmFare;
    float minuteWaitFare;
    float minTripFare;
    /**
     * Meter values copied from each broadcast's TripMeterInfo; distance is divided by 1000
     * wherever it meets kmFare or goes to endTrip, and duration is multiplied by 60 for endTrip.
     */
    int distance;
    int duration;
    int waitDuration;
    /**
     * Progress dialog of the pending end request; put dismisses it, and locationReceiver calls
     * endTrip again only while it isn't showing.
     */
    ProgressDialog endTripDialog;
    /**
     * Set once rates are known; locationReceiver waits for it before any payment hand-off, and
     * calculateFare refetches rates while it is false.
     */
    boolean fareInitialized=false;
    /**
     * Set when the driver confirms the end; it is saved and restored, so a recreated screen still
     * hands off to payment.
     */
    boolean tripEnded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on while this window is visible, so the meter stays in view for the
        // whole trip.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_track_the_trip);

        // The trip comes from the cache, not the intent; it must be present, since getFare,
        // getCode and the map code read it straight away.
        tripRequest = CacheHelper.getLastDriverTripRequest(getApplicationContext());

        // Only on first creation: a recreated screen gets its rates and meter back in
        // onRestoreInstanceState, which Android calls after onStart.
        if (savedInstanceState == null) {
            Fare fareInfo = tripRequest.getFare();

            if (fareInfo != null) {
                AppUtils.logError("fare != null");
                AppUtils.logError("openFare = " + fareInfo.getOpenFare());
                AppUtils.logError("minimum Fare = " + fareInfo.getMinTripFare());
                AppUtils.logError("kmFare = " + fareInfo.getKilometerFare());
                AppUtils.logError("minute wait Fare = " + fareInfo.getMinuteWaitFare());
                applyFare(fareInfo);
            } else {
                fetchFares();
            }
        }

        initViews();
    }

    private void initViews(){
        rideNoView=(TextView)findViewById(R.id.tv_ride_no);
        durationView=(TextView)findViewById(R.id.tv_ride_h_m);
        distanceView=(TextView)findViewById(R.id.tv_ride_km_m);
        waitView=(TextView)findViewById(R.id.tv_ride_waiting_h_m);
        costView=(TextView)findViewById(R.id.tv_ride_cost);
        rideNoView.setText(tripRequest.getCode());
        navigateButton=(ImageButton)findViewById(R.id.ib_navigate);
        navigateButton.setOnClickListener(this);
    }

    private void fetchFares(){
        // This activity is passed in as the KeyValueWriter, so the answer arrives in put, where
        // the first fare in the list goes through applyFare.
        ApiService.getFares(this, this, CacheHelper.getUser(this).getAccessToken(),tripRequest.getServiceType(), null);
    }

    /**
     * Example: openFare 10, minuteWaitFare 0.5, waitDuration 4, kmFare 3 and distance 2500 give 10
     * + 2 + 7.5 = 19.5, rounded up to 20; with actual true and minTripFare 25 the result is 25.
     * Before the rates are known, this only starts another fetch and still computes with the
     * current rates, so each meter refresh until then sends a new request.
     */
    private int calculateFare(boolean actual){
        if(!fareInitialized)
            fetchFares();

        float fare= openFare + minuteWaitFare * waitDuration + kmFare * (distance)/1000;
        return (int) Math.ceil(actual?Math.max(fare,minTripFare):fare);
    }

    private void updateViews(){
        // Hours and minutes, e.g. 125 shows as "02:05". Distance is split by 1000, so 2050 shows
        // as "02:050".
        durationView.setText(String.format(Locale.ENGLISH,"%02d:%02d",duration/60,duration%60));
        distanceView.setText(String.format(Locale.ENGLISH,"%02d:%03d",distance/1000,distance%1000));
        waitView.setText(String.format(Locale.ENGLISH,"%02d:%02d",waitDuration/60,waitDuration%60));
        // The cost shown already has the minimum trip fare applied.
        costView.setText(calculateFare(true)+" "+getString(R.string.currency));
    }

    /**
     * Sends the cost with the minimum applied, the distance in kilometres (2500 becomes 2.5) and
     * the duration times 60 (25 becomes 1500). The dialog is kept in endTripDialog so put can
     * close it and locationReceiver won't send a second request while it shows.
     */
    private void endTrip(){
        endTripDialog=DialogHelper.showProgressDialog(this, R.string.ending_trip,false);
        int fare=calculateFare(true);
        DriverApi.endTrip(this, this, CacheHelper.getUser(this).getAccessToken(),
                tripRequest.getId(), fare, distance/1000f, duration*60, null);
    }

    /**
     * Copies the four rates and marks them known; onCreate calls it with the trip's own fare, and
     * put calls it with the first fetched fare.
     */
    private void applyFare(Fare fare) {
        openFare = fare.getOpenFare();
        kmFare = fare.getKilometerFare();
        minuteWaitFare = fare.getMinuteWaitFare();
        minTripFare=fare.getMinTripFare();
        fareInitialized=true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map is requested on every start, so onMapReady can run more than once for this
        // activity.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Registered here and removed in onStop, so meter updates and the payment hand-off only
        // happen while the screen is started; broadcasts sent while it is stopped are not
        // delivered to it.
        IntentFilter filter = new IntentFilter("com.wellebex.privatecar.driver_send_location");
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Zoom 16 is set first; the later moves change only the centre, except the bounds fit,
        // which picks its own zoom.
        this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        String destinationString = tripRequest.getDestinationLocation();
        // The driver's last position, kept as a string and read through CacheHelper.parseLatLng;
        // null means no driver pin until a broadcast arrives.
        String location = AppUtils.getString(this, "location_cache", null);

        if (destinationString != null) {
            LatLng destination = CacheHelper.parseLatLng(destinationString);
            // A later start runs this again, so the pins it placed before are removed first.
            if (destinationMarker != null) destinationMarker.remove();
            destinationMarker = this.googleMap.addMarker(new MarkerOptions().position(destination).icon(BitmapDescriptorFactory.fromResource(R.drawable.small_pin)));
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(destination));

            if (location != null) {
                LatLng currentPosition = CacheHelper.parseLatLng(location);
                if (driverMarker != null) driverMarker.remove();
                driverMarker = this.googleMap.addMarker(new MarkerOptions().position(currentPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.small_driver_pin)));

                // Taking the min and max per axis gives valid corners whichever point lies further
                // north or east, e.g. driver (30.1, 31.4) and destination (30.0, 31.2) give
                // southwest (30.0, 31.2) and northeast (30.1, 31.4).
                LatLng southwest = new LatLng(Math.min(currentPosition.latitude, destination.latitude), Math.min(currentPosition.longitude, destination.longitude));
                LatLng northeast = new LatLng(Math.max(currentPosition.latitude, destination.latitude), Math.max(currentPosition.longitude, destination.longitude));

                final LatLngBounds bounds = new LatLngBounds(southwest, northeast);

                // The bounds fit waits for the map to load because newLatLngBounds needs the map's
                // laid-out size; 100 is the padding in pixels around both pins.
                this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        DriverTrackTheTripActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    }
                });
            }

        } else if (location != null) {
            // Without a destination, the camera just centres on the driver.
            LatLng currentPosition = CacheHelper.parseLatLng(location);
            if (driverMarker != null) driverMarker.remove();
            driverMarker = this.googleMap.addMarker(new MarkerOptions().position(currentPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.small_driver_pin)));
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentPosition));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onRestoreInstanceState.
        outState.putFloat("open_fare", openFare);
        outState.putFloat("km_fare", kmFare);
        outState.putFloat("minute_wait_fare", minuteWaitFare);
        outState.putFloat("min_trip_fare",minTripFare);
        outState.putInt("trip_duration",duration );
        outState.putInt("trip_wait_duration",waitDuration);
        outState.putInt("trip_distance",distance);
        outState.putBoolean("fare_info_initialized_key",fareInitialized);
        outState.putBoolean("trip_ended_key",tripEnded);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        openFare = savedInstanceState.getFloat("open_fare");
        kmFare = savedInstanceState.getFloat("km_fare");
        minuteWaitFare = savedInstanceState.getFloat("minute_wait_fare");
        minTripFare=savedInstanceState.getFloat("min_trip_fare");
        duration=savedInstanceState.getInt("trip_duration");
        waitDuration=savedInstanceState.getInt("trip_wait_duration");
        distance=savedInstanceState.getInt("trip_distance");
        fareInitialized=savedInstanceState.getBoolean("fare_info_initialized_key");
        tripEnded=savedInstanceState.getBoolean("trip_ended_key");
        // Redraws the meter from the restored values; if fareInitialized was false, this also
        // starts a fare fetch through calculateFare.
        updateViews();
    }

    @Override
    public void onBackPressed() {
        //Disable back press
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_navigate:
                if (AppUtils.isAppEnabled(this, "com.google.android.apps.maps")) {
                    // The destination string goes into the query as it is, and with no destination
                    // the query is empty; without the maps app enabled the button does nothing.
                    Uri navigationIntentUri = tripRequest.getDestinationLocation() != null ?
                            Uri.parse("google.navigation:q=" + tripRequest.getDestinationLocation()) :
                            Uri.parse("google.navigation:q=");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
                break;
            // Confirming only sets tripEnded and tells the service to end the trip. The hand-off
            // to payment happens in locationReceiver when the next broadcast arrives with the fare
            // known.
            case R.id.btn_end_ride:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(getString(R.string.end_ride_q));
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // tripEnded is set before the service starts, so the next broadcast
                        // already sees it; No leaves it unchanged.
                        tripEnded=true;
                        Intent intent = new Intent(DriverTrackTheTripActivity.this, UpdateDriverLocationService.class);
                        intent.putExtra("service_operation", "end_trip");
                        startService(intent);
                    }
                });
                alert.setNegativeButton(R.string.no, null);
                alert.show();
                break;
        }
    }

    @Override
    public synchronized void put(Object response, String tag) {
        // Both put methods are synchronized on this activity.
        if(response instanceof FaresResponse){
            FaresResponse faresResponse=(FaresResponse)response;
            if(faresResponse.isSuccess() && !faresResponse.getFares().isEmpty()){
                List<Fare> fares=faresResponse.getFares();
                // Only the first fare is used. An empty list leaves the fare unset.
                applyFare(fares.get(0));
            }
        } else if(response instanceof EndTripResponse){
            // endTrip created this dialog before sending the request that produced this answer.
            endTripDialog.dismiss();
            EndTripResponse endTripResponse=(EndTripResponse)response;
            // On failure nothing navigates; tripEnded stays set and the dialog is gone, so the
            // next broadcast calls endTrip again.
            if(endTripResponse.isSuccess()){
                // Key trip_pay_remaining leads to DriverRemainingPaymentActivity with the
                // remaining amount; any other key leads to DriverAccountPaymentActivity. Both
                // clear the task, so this screen can't be returned to.
                if(endTripResponse.getContent().getKey().equals("trip_pay_remaining")){
                    float remainingValue=endTripResponse.getContent().getRemaining();

                    Intent intent=new Intent(DriverTrackTheTripActivity.this,DriverRemainingPaymentActivity.class);
                    intent.putExtra("trip_request",tripRequest);
                    intent.putExtra("actual_fare_key",calculateFare(true));
                    intent.putExtra("remaining_value",remainingValue);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(DriverTrackTheTripActivity.this, DriverAccountPaymentActivity.class);
                    intent.putExtra("trip_request", tripRequest);
                    intent.putExtra("actual_fare_key", calculateFare(true));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public synchronized void put(String error, String tag) {
        // The null check covers a fare error that arrives before any end request; after such an
        // error, fareInitialized stays false.
        if(endTripDialog!=null) endTripDialog.dismiss();
        AppUtils.logError(error);
        AppUtils.showLongToast(this, error);
    }

    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The location is read from the extra named car_type; every broadcast must carry it,
            // since it is used without a check.
            Location location = intent.getParcelableExtra("car_type");
            Log.e("_________", location.toString());
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            // Before the map is ready, onMapReady places the marker from the cached location.
            if (driverMarker != null) {
                driverMarker.setPosition(latLng);
            } else if (googleMap != null) {
                driverMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.small_driver_pin)));
            }

            // Meter values change only when the broadcast carries trip_meter_info; a broadcast
            // with only a location keeps the last values.
            if(intent.getExtras().containsKey("trip_meter_info")) {
                TripMeterInfo info = intent.getParcelableExtra("trip_meter_info");
                duration = info.getDuration();
                distance = info.getDistance();
                waitDuration = info.getWaitDuration();
                updateViews();
            }

            // Runs on every broadcast received while tripEnded is set and the fare is known; until
            // then updateViews fetches the fare again. Cash trips go straight to the cash screen
            // with the meter values. Other payment types call endTrip, unless its dialog still
            // shows that an earlier end request is waiting for its answer.
            if(tripEnded && fareInitialized) {
                if(tripRequest.getPaymentType().equals(PaymentType.CASH.getValue())) { //cash payment
                    // This path never calls endTrip here; the cash screen gets the cost with the
                    // minimum applied, plus the raw distance, duration and minTripFare.
                    Intent cashIntent = new Intent(DriverTrackTheTripActivity.this, DriverCashPaymentActivity.class);
                    cashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    cashIntent.putExtra("trip_request", tripRequest);
                    cashIntent.putExtra("actual_fare_key", calculateFare(true));
                    cashIntent.putExtra("trip_distance",distance);
                    cashIntent.putExtra("trip_duration",duration);
                    cashIntent.putExtra("min_trip_fare",minTripFare);
                    startActivity(cashIntent);
                } else if(endTripDialog==null || !endTripDialog.isShowing()) endTrip();
            }
        }
    };
}
