/*
 * Shows a customer's current ride: the driver's card, a map with the pickup or destination pin and
 * a moving driver pin, an arrival message, and call and cancel actions. The trip request and trip
 * info are read from the cache, and the cached trip-started flag picks the layout, the map target
 * and whether an arrival message is wanted. onCreate binds the layout and, before the trip starts,
 * asks once for the driver's location. onStart requests the map, and onMapReady places pins and
 * starts a self-rescheduling poller. ApiService replies come back through the two put methods,
 * which share lastLocation, rideMessage and progressDialog with the rest of the class.
 */
package com.wellebex.privatecar.activities;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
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
import com.wellebex.privatecar.models.entities.Car;
import com.wellebex.privatecar.models.entities.CustomerTripRequestInfo;
import com.wellebex.privatecar.models.entities.DistanceMatrixElement;
import com.wellebex.privatecar.models.entities.DistanceMatrixRow;
import com.wellebex.privatecar.models.entities.TripInfo;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.responses.DistanceMatrixResponse;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.models.responses.LocationResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.LatLngInterpolator;
import com.wellebex.privatecar.utils.MarkerAnimation;
import com.wellebex.privatecar.utils.PermissionUtils;
import com.wellebex.privatecar.utils.RequestHandle;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The activity is its own reply sink for every ApiService call it makes and is passed as the click
 * listener for the card buttons, so all button presses land in onClick.
 */
public class CustomerRideActivity extends BaseActivity implements OnMapReadyCallback, KeyValueWriter<Object> {
    /**
     * Set in onCreate and cleared in onDestroy; the cancel dialog's listener uses it as context
     * and reply sink, because inside that anonymous class this is the listener.
     */
    public static CustomerRideActivity instance = null;

    /**
     * Raw location string of the driver as last shown; null means no driver position has been
     * placed yet, and put uses that to choose between placing the marker and animating it.
     */
    String lastLocation;
    /**
     * Once set by a distance-matrix reply, put stops asking for further distance matrices.
     */
    String rideMessage;

    /**
     * Only the poller stores its request here and cancels it before sending the next; the first
     * request from requestLocation is not kept.
     */
    RequestHandle<Object> locationRequest;

    private CustomerTripRequestInfo tripRequest;
    private TripInfo tripInfo;

    private View acceptTripLayout, startTripLayout;

    private TextView rideNoView, messageView;
    private GoogleMap map;
    private Marker driverMarker, pickupMarker, destinationMarker;

    /**
     * Poll period in milliseconds.
     */
    private int refreshInterval;
    private PowerManager.WakeLock wakeLock;
    /**
     * Created with the constructing thread's looper, so poller runs and UI updates happen on that
     * thread.
     */
    Handler handler = new Handler();
    CustomerRideActivity.LocationPoller refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_ride);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        instance = this;

        String interval = CacheHelper.getConfigValue(this, "MapRefereshRate");
        // The config value is in seconds, so "5" gives 5000 ms, and a missing value gives 10000
        // ms; a non-numeric value makes parseInt throw.
        refreshInterval = (interval != null) ? Integer.parseInt(interval) * 1000 : 10000;

        // Both objects are used without null checks from here on, so they must already be cached
        // when this activity opens.
        tripRequest = CacheHelper.getLastCustomerTripRequest(this);
        tripInfo = CacheHelper.getLastTripInfo(this);

        acceptTripLayout = findViewById(R.id.layout_accept_trip);
        startTripLayout = findViewById(R.id.layout_start_trip);

        rideNoView = (TextView) findViewById(R.id.tv_ride_no);
        rideNoView.setText(tripRequest.getCode());

        if (!CacheHelper.isTripStarted(this)) {
            showAcceptTrip();
        } else {
            showStartTrip();
        }

        // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired and keeps
        // it bright while held, until onDestroy releases it.
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();
    }

    /**
     * messageView is looked up only here; the distance-matrix reply that writes to it is requested
     * only while the trip has not started, which is also when this layout is shown.
     */
    private void showAcceptTrip() {
        acceptTripLayout.setVisibility(View.VISIBLE);
        startTripLayout.setVisibility(View.GONE);

        messageView = (TextView) findViewById(R.id.tv_message);
        bindAcceptView();

        // First location fetch; its reply goes to put, which places the driver pin and may chain a
        // distance-matrix request.
        requestLocation();
    }

    private void showStartTrip() {
        acceptTripLayout.setVisibility(View.GONE);
        startTripLayout.setVisibility(View.VISIBLE);
        bindStartView();
    }

    /**
     * Without a network nothing is sent and no dialog opens. The dialog opened here is dismissed
     * by put, either on the location reply or on the distance-matrix reply that follows it.
     */
    private void requestLocation() {
        if (AppUtils.isNetworkAvailable(this)) {
            progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
            ApiService.getTripDriverLocation(this, this, CacheHelper.getUser(this).getAccessToken(), tripRequest.getId());
        }
    }

    /**
     * Fills the driver card of the pre-start layout and, unlike bindStartView, also wires the
     * cancel button.
     */
    private void bindAcceptView() {
        if (acceptTripLayout != null) {
            ImageView photoImage = (ImageView) acceptTripLayout.findViewById(R.id.iv_driver_image);
            TextView nameText = (TextView) acceptTripLayout.findViewById(R.id.tv_driver_name);
            TextView carText = (TextView) acceptTripLayout.findViewById(R.id.tv_car_name);
            RatingBar ratingBar = (RatingBar) acceptTripLayout.findViewById(R.id.rating_bar);
            TextView avgText = (TextView) acceptTripLayout.findViewById(R.id.tv_avg);
            ImageButton callButton = (ImageButton) acceptTripLayout.findViewById(R.id.btn_call);
            ImageButton cancelBtn = (ImageButton) acceptTripLayout.findViewById(R.id.btn_cancel);

            nameText.setText(tripInfo.getFullname());

            // Shows the car whose id equals the default car id; if the list is null or nothing
            // matches, the car text is left unchanged.
            if (tripInfo.getCars() != null) {
                for (Car car : tripInfo.getCars()) {
                    if (car.getId() == tripInfo.getDefaultCarId()) {
                        carText.setText(car.getBrand() + " " + car.getModel());
                        break;
                    }
                }
            }

            ratingBar.setRating(tripInfo.getOverallRating());
            // String concatenation turns the rating into text, so 4.5 shows as "4.5".
            avgText.setText("" + tripInfo.getOverallRating());

            // File.separator is "/" on Android, so the URL is the base URL, a slash and the photo
            // path; the default photo shows while loading and on failure.
            String url = CacheHelper.getConfigValue(getApplicationContext(), "BaseURL") + File.separator + tripInfo.getPersonalPhoto();
            Picasso.with(this).load(url)
                    .placeholder(R.drawable.def_user_photo)
                    .error(R.drawable.def_user_photo)
                    .into(photoImage);

            callButton.setOnClickListener(this);

            cancelBtn.setOnClickListener(this);
        }
    }

    /**
     * Same card binding as bindAcceptView for the started layout, without a cancel button.
     */
    private void bindStartView() {
        if (startTripLayout != null) {
            ImageView photoImage = (ImageView) startTripLayout.findViewById(R.id.iv_driver_image);
            TextView nameText = (TextView) startTripLayout.findViewById(R.id.tv_driver_name);
            TextView carText = (TextView) startTripLayout.findViewById(R.id.tv_car_name);
            RatingBar ratingBar = (RatingBar) startTripLayout.findViewById(R.id.rating_bar);
            TextView avgText = (TextView) startTripLayout.findViewById(R.id.tv_avg);
            ImageButton callButton = (ImageButton) startTripLayout.findViewById(R.id.btn_call);

            nameText.setText(tripInfo.getFullname());

            if (tripInfo.getCars() != null) {
                for (Car car : tripInfo.getCars()) {
                    if (car.getId() == tripInfo.getDefaultCarId()) {
                        carText.setText(car.getBrand() + " " + car.getModel());
                        break;
                    }
                }
            }

            ratingBar.setRating(tripInfo.getOverallRating());
            avgText.setText("" + tripInfo.getOverallRating());

            String url = CacheHelper.getConfigValue(getApplicationContext(), "BaseURL") + File.separator + tripInfo.getPersonalPhoto();
            Picasso.with(this).load(url)
                    .placeholder(R.drawable.def_user_photo)
                    .error(R.drawable.def_user_photo)
                    .into(photoImage);


            callButton.setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Runs on every start, so onMapReady can be called more than once during the activity's
        // life.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Clearing the task removes this activity from the back stack before home opens;
                // super still runs afterwards.
                Intent intent = new Intent(this, CustomerHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish does not run; the cleared task removes this
        // activity instead.
        Intent intent = new Intent(this, CustomerHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.moveCamera(CameraUpdateFactory.zoomTo(14.0f));

        if (!CacheHelper.isTripStarted(this)) {
            showPickupOnMap();
        } else {
            showDestinationOnMap();
        }

        // Polling starts only once the map exists, because poll results move markers on it. The
        // first poll runs one interval later; a poller left from an earlier start is removed first.
        handler.removeCallbacks(refreshTask);
        refreshTask = new CustomerRideActivity.LocationPoller(this);
        handler.postDelayed(refreshTask, refreshInterval);
    }


    /**
     * Replaces the pickup pin and centres on it, then draws the driver from the trip info's cached
     * location. Seeding lastLocation here makes later poll replies animate the pin instead of
     * placing it again; if that location is null, no driver pin is drawn.
     */
    private void showPickupOnMap() {
        map.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
        LatLng pickupPoint = CacheHelper.parseLatLng(tripRequest.getPickupLocation());
        if (pickupMarker != null) {
            pickupMarker.remove();
        }
        pickupMarker = map.addMarker(new MarkerOptions().position(pickupPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.small_pin)));
        map.moveCamera(CameraUpdateFactory.newLatLng(pickupPoint));

        lastLocation = tripInfo.getLastLocation();
        showDriverLocation(tripInfo.getLastLocation());
    }

    /**
     * Drops the pickup pin and shows the destination pin if the request has one. The driver is
     * drawn from lastLocation when known, otherwise it is fetched.
     */
    private void showDestinationOnMap() {
        map.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
        if (pickupMarker != null) {
            pickupMarker.remove();
        }

        if (tripRequest.getDestinationLocation() != null) {
            LatLng point = CacheHelper.parseLatLng(tripRequest.getDestinationLocation());
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            destinationMarker = map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.small_pin)));
            map.moveCamera(CameraUpdateFactory.newLatLng(point));
        }

        if (lastLocation != null) {
            showDriverLocation(lastLocation);
        } else {
            requestLocation();
        }
    }

    /**
     * The target is the pickup before the trip starts and the destination after, if there is one.
     * With a target, the camera fits both points: driver (30.1, 31.2) and target (30.0, 31.3) give
     * south-west (30.0, 31.2) and north-east (30.1, 31.3).
     */
    private void showDriverLocation(String location) {
        LatLng target = null;
        if (!CacheHelper.isTripStarted(this)) {
            target = CacheHelper.parseLatLng(tripRequest.getPickupLocation());
        } else if (tripRequest.getDestinationLocation() != null) {
            target = CacheHelper.parseLatLng(tripRequest.getDestinationLocation());
        }

        // Does nothing when there is no location or the map is not ready yet.
        if (location != null && map != null) {
            LatLng current = CacheHelper.parseLatLng(location);
            if (driverMarker == null) {
                driverMarker = map.addMarker(new MarkerOptions().position(current).icon(BitmapDescriptorFactory.fromResource(R.drawable.small_driver_pin)));
            } else {
                driverMarker.setPosition(current);
            }

            if (target != null) {
                LatLng southWest = new LatLng(Math.min(current.latitude, target.latitude),
                        Math.min(current.longitude, target.longitude));
                LatLng northEast = new LatLng(Math.max(current.latitude, target.latitude),
                        Math.max(current.longitude, target.longitude));

                final LatLngBounds bounds = new LatLngBounds(southWest, northEast);

                // The fitting move is deferred to the map-loaded callback with 100 px padding;
                // each call replaces the callback set by the previous one.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    }
                });
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLng(current));
            }
        }
    }

    /**
     * Redraws the layout and the map for the current trip state. Both map helpers use map
     * directly, so this relies on onMapReady having run, and the fields still hold the trip read
     * in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppUtils.logError("=============================== onNewIntent");

        if (!CacheHelper.isTripStarted(this)) {
            showAcceptTrip();
            showPickupOnMap();
        } else {
            showStartTrip();
            showDestinationOnMap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:
                boolean hasCallPermission = PermissionUtils.hasPermission(this, Manifest.permission.CALL_PHONE);
                if (hasCallPermission) {
                    DialogHelper.showCallDialog(this, tripInfo.getFullname(), tripInfo.getMobile());
                } else {
                    // Request code 1 is matched in onRequestPermissionsResult, which opens the
                    // call dialog once permission is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
                break;
            case R.id.btn_cancel:
                confirmCancelTrip();
                break;
        }
    }

    /**
     * Only the yes button sends the cancel request; its reply is handled by the GeneralResponse
     * branch of put.
     */
    private void confirmCancelTrip() {
        if (AppUtils.isNetworkAvailable(this)) {
            DialogHelper.showYesNoDialog(this, R.string.cancel_the_trip,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog = DialogHelper.showProgressDialog(instance, R.string.cancelling_trip_please_wait);

                            User user = CacheHelper.getUser(instance);
                            ApiService.cancelTrip(instance, instance, user.getAccessToken(), tripRequest.getId());
                        }
                    },
                    null
            );

        } else {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
        }
    }

    @Override
    public synchronized void put(Object value, String tag) {
        // Replies are told apart by type. GeneralResponse comes from cancelTrip, LocationResponse
        // from the location calls, and DistanceMatrixResponse from requestDistanceMatrix.
        if (value instanceof GeneralResponse) {
            // This dialog was opened by the cancel confirmation.
            progressDialog.dismiss();

            GeneralResponse result = (GeneralResponse) value;
            // On success the cached trips are cleared and the activity finishes.
            if (result.isSuccess()) {
                AppUtils.showLongToast(this, R.string.trip_cancelled_successfully);
                CacheHelper.clearLastTrips(getApplicationContext());
                finish();
            } else {
                // Validation messages are joined with newlines, so ["a", "b"] gives "a\nb"; an
                // empty list falls back to the generic error text.
                String message = "";
                for (int i = 0; i < result.getValidation().size(); ++i) {
                    if (i != 0) {
                        message += "\n";
                    }
                    message += result.getValidation().get(i);
                }

                AppUtils.showLongToast(this, message.isEmpty() ? getString(R.string.error_cancelling_trip_try_again) : message);
            }
        } else if (value instanceof LocationResponse) {
            LocationResponse result = (LocationResponse) value;
            if (result.isSuccess()) {
                // Initial request
                if (lastLocation == null) {
                    showDriverLocation(result.getContent());
                } else {
                    // Later replies slide the pin linearly from its old position. The camera
                    // follows only when there is no destination, because the bounds are not
                    // recomputed here.
                    if (result.getContent() != null && driverMarker != null) {
                        LatLng newPosition = CacheHelper.parseLatLng(result.getContent());
                        MarkerAnimation.animateMarker(driverMarker, newPosition, new LatLngInterpolator.LinearLatLngInterpolator());

                        if (tripRequest.getDestinationLocation() == null) {
                            map.moveCamera(CameraUpdateFactory.newLatLng(newPosition));
                        }
                    }
                }
                // Stored even when null, so the next reply is then treated as a first placement
                // again.
                lastLocation = result.getContent();

            } else {
                AppUtils.showLongToast(this, result.getValidation());
            }

            // Before the trip starts, each location reply with content sends a distance-matrix
            // request from the driver to the pickup until rideMessage is set. Poll replies also
            // reach this branch. When no request is sent, the location dialog is closed here
            // instead.
            if (!CacheHelper.isTripStarted(this)
                    && rideMessage == null
                    && !AppUtils.isNullOrEmpty(result.getContent())) {
                LatLng origin = CacheHelper.parseLatLng(tripRequest.getPickupLocation());
                ApiService.requestDistanceMatrix(this, this, result.getContent(), origin);

            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }

        } else  if (value instanceof DistanceMatrixResponse) {
            // This ends the dialog chain started in requestLocation, whose location reply led to
            // this request. Without a network that chain never opened a dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DistanceMatrixResponse response = (DistanceMatrixResponse) value;
            if (response.isOk()) {
                // Only one origin and one destination were sent, so the first element of the first
                // row is the whole answer.
                DistanceMatrixRow firstRow = response.getRows().get(0);
                DistanceMatrixElement firstElement = firstRow.getElements().get(0);
                if (firstElement.isOk()) {
                    // The Distance Matrix service gives duration in seconds. Anything under 60 s
                    // shows as 1 minute; 600 s gives 10, and 90 s gives 1.5, which "%.0f" rounds
                    // to "2".
                    float minutes = firstElement.getDuration().getValue();
                    if (minutes < 60) minutes = 1;
                    else minutes = minutes / 60;
                    String minutesStr = String.format("%.0f", minutes);

                    // The distance is in metres. 2500 m shows as "3" km after rounding 2.5, and
                    // 800 m shows as "800" metres.
                    float distance = firstElement.getDistance().getValue();
                    if (distance >= 1000) {
                        String kmStr = String.format("%.0f", distance / 1000);
                        rideMessage = String.format(getString(R.string.ride_driver_message_km), kmStr, minutesStr);
                    } else {
                        String metresStr = String.format("%.0f", distance);
                        rideMessage = String.format(getString(R.string.ride_driver_message_m), metresStr, minutesStr);
                    }

                    messageView.setText(rideMessage);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the poll chain so no further request is sent for this activity; the screen wake
        // lock taken in onCreate is released below.
        handler.removeCallbacks(refreshTask);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("TAG");
        lock.reenableKeyguard();
        wakeLock.release();

        // Cleared so the cancel dialog's callbacks cannot reach a destroyed activity through this
        // field.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void put(String error, String tag) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AppUtils.showLongToast(this, error);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    DialogHelper.showCallDialog(this, tripInfo.getFullname(), tripInfo.getMobile());
                } else {
                    AppUtils.showShortToast(this, R.string.we_need_call_permission_to_call_your_driver);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static and holding only a weak reference, so pending handler posts do not keep a destroyed
     * activity alive. Each run sends one location request and schedules the next run.
     */
    private static class LocationPoller implements Runnable {
        WeakReference<CustomerRideActivity> activityRef;

        LocationPoller(CustomerRideActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            CustomerRideActivity activity = activityRef.get();
            if (activity != null) {
                String accessToken = CacheHelper.getUser(activity).getAccessToken();
                int tripId = activity.tripRequest.getId();
                int refreshInterval = activity.refreshInterval;

                // The previous poll's request is cancelled before a new one is sent, so poll
                // replies do not pile up.
                if (activity.locationRequest != null) {
                    activity.locationRequest.cancel(false);
                }

                activity.locationRequest = ApiService.getTripDriverLocation(activity, activity, accessToken, tripId);
                // The chain keeps rescheduling until onDestroy or a new onMapReady removes it, or
                // the activity is collected.
                activity.handler.postDelayed(this, refreshInterval);
            }
        }
    }
}
