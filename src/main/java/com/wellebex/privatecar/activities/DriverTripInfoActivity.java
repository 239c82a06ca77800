/*
 * Shows an accepted trip to the driver: customer details from the cached last trip request, a map
 * with pickup and driver pins, and buttons to navigate, call, cancel or start the trip. onCreate
 * makes sure the location service runs, fills the views and registers a local broadcast receiver
 * whose locations move the driver pin. onStart asks for the map, and onMapReady places pins from
 * the cached trip and the cached driver location. Start and cancel go through DriverApi with this
 * activity as the KeyValueWriter. Both put overloads dismiss the progress dialog that startTrip or
 * cancelTrip opened, so one of those must run before a reply arrives.
 */
package com.wellebex.privatecar.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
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
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.PermissionUtils;
import com.wellebex.privatecar.models.entities.DriverAccountDetails;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.PaymentType;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.services.UpdateDriverLocationService;

import java.io.File;

/**
 * Represents driver confirmed trip info.
 */
public class DriverTripInfoActivity extends BaseActivity implements OnMapReadyCallback, KeyValueWriter<GeneralResponse> {

    /**
     * Set to this activity in onCreate and cleared at the start of onDestroy, so it is non-null
     * only while this screen exists.
     */
    public static DriverTripInfoActivity instance;

    /**
     * Every text field, the pickup pin, the navigation query and the trip id sent on start or
     * cancel come from this one object.
     */
    private DriverTripRequestInfo tripInfo;

    private ImageView userDefaultImage, userImage;

    private TextView rideNoView, clientNameView, paymentTypeView;

    private RatingBar ratingBar;

    private TextView ratingView;

    private Button startTripButton;

    private ImageButton callButton, cancelButton, navigateButton;

    /**
     * Looked up again on every onStart rather than once in onCreate.
     */
    SupportMapFragment mapFragment;

    /**
     * Null until onMapReady runs; locationReceiver checks it before creating a marker, so early
     * broadcasts create nothing.
     */
    private GoogleMap map;

    /**
     * driverMarker is shared by onMapReady and locationReceiver; each reuses or replaces this one
     * field, so the map holds a single driver pin.
     */
    private Marker driverMarker, pickupMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Keeps the display on while this window is shown; set before the layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_trip_info);

        // Start service if it is not already running.
        boolean serviceRunning = AppUtils.isServiceRunning(getApplicationContext(), UpdateDriverLocationService.class);

        // The same service is later sent the start_trip operation from put, after the server
        // confirms the start.
        if (!serviceRunning)
            startService(new Intent(getApplicationContext(), UpdateDriverLocationService.class));

        instance = this;

        // The trip comes from the cache, not from the launching intent; DriverTripRequestActivity
        // opens this screen with no extras after saving the accepted request.
        tripInfo = CacheHelper.getLastDriverTripRequest(getApplicationContext());

        userDefaultImage = (ImageView) findViewById(R.id.iv_user_def_image);
        userImage = (ImageView) findViewById(R.id.iv_user_image);

        rideNoView = (TextView) findViewById(R.id.tv_ride_no);
        clientNameView = (TextView) findViewById(R.id.tv_client_name);
        paymentTypeView = (TextView) findViewById(R.id.tv_payment_type);

        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        ratingView = (TextView) findViewById(R.id.tv_rating);

        startTripButton = (Button) findViewById(R.id.btn_start_trip);

        callButton = (ImageButton) findViewById(R.id.ib_call);
        cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
        navigateButton = (ImageButton) findViewById(R.id.ib_navigate);

        // Dynamic info
        rideNoView.setText("" + tripInfo.getCode());
        clientNameView.setText(tripInfo.getCustomer());
        // The raw payment type is compared with CASH's value; any other value, including an
        // unknown one, shows account credit.
        paymentTypeView.setText(tripInfo.getPaymentType().equals(PaymentType.CASH.getValue()) ? R.string.cash : R.string.account_credit);

        // The text is the rating, a space, then the R.string.avg text, so a rating of 4.5 shows as
        // 4.5 followed by that label.
        ratingView.setText(tripInfo.getCustomerRating() + " " + getString(R.string.avg));
        ratingBar.setRating(tripInfo.getCustomerRating());


        // Joins the configured BaseURL and the customer image path with File.separator, which is
        // '/' on Android; a base of x and an image of y.png give x/y.png.
        String userMainUrl = CacheHelper.getConfigValue(getApplicationContext(), "BaseURL") + File.separator + tripInfo.getCustomerImage();

        // The default image stays visible until onSuccess() hides it; onError() leaves the default
        // image in place.
        Picasso.with(this).load(userMainUrl).into(userImage, new Callback() {
            @Override
            public void onSuccess() {
                userDefaultImage.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });


        // All four buttons report to onClick below, which picks the action by view id.
        startTripButton.setOnClickListener(this);

        callButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        navigateButton.setOnClickListener(this);

        // Local broadcasts only reach receivers in this process; the matching unregister is in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.wellebex.privatecar.driver_send_location");

        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, intentFilter);

    }

    /**
     * The first location creates the driver marker, unless onMapReady already created it from the
     * cached location, or will: before the map is ready the location is left to that cache. Later
     * locations only move it, so markers do not stack.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Location location = intent.getParcelableExtra("car_type");

            Log.e("_________", location.toString());

            // Only latitude and longitude are kept; the rest of the Location is ignored.
            LatLng driverLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            if (driverMarker != null)
                driverMarker.setPosition(driverLatLng);

            else if (map != null) {

                // Uses the same driver pin drawable as onMapReady, so both paths draw the same
                // marker.
                driverMarker = map.addMarker(new MarkerOptions()
                        .position(driverLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.small_driver_pin)));
            }

        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here to pair with the register in onCreate, so no location
        // reaches a destroyed activity.
        instance = null;
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ib_navigate:

                // Navigation runs only when the maps package is enabled; otherwise the tap does
                // nothing.
                if (AppUtils.isAppEnabled(DriverTripInfoActivity.this, "com.google.android.apps.maps")) {

                    Uri gmmIntentUri;

                    // The stored pick location string is placed after q= as it is; with no pick
                    // location the intent is still sent with an empty query.
                    if (tripInfo.getPickLocation() != null) {
                        gmmIntentUri = Uri.parse("google.navigation:q=" + tripInfo.getPickLocation());
                    } else {
                        gmmIntentUri = Uri.parse("google.navigation:q=");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Setting the package limits the intent to that one app, so the system shows
                    // no chooser.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }


                break;

            case R.id.btn_start_trip:

                startTrip();
                break;

            case R.id.ib_call:

                // Without CALL_PHONE the permission is requested with code 1, which
                // onRequestPermissionsResult maps back to callCustomer once it is granted.
                if (PermissionUtils.hasPermission(DriverTripInfoActivity.this, Manifest.permission.CALL_PHONE))
                    callCustomer();

                else {
                    ActivityCompat.requestPermissions(DriverTripInfoActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 1);
                }

                break;

            case R.id.ib_cancel:

                // Cancelling always goes through a yes/no dialog first.
                confirmCancelTrip();

                break;


            default:

                // Any other id falls through to BaseActivity's click handling.
                super.onClick(v);

                break;

        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, so onMapReady can be called more than once
        // for the same activity.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // From here on, locationReceiver can create the driver marker itself.
        map = googleMap;

        // Hide toolbar [navigate - open google map]
        map.getUiSettings().setMapToolbarEnabled(false);
        // Zoom 16 is set first; the move to the pickup keeps this zoom, and the later bounds move
        // replaces it.
        map.moveCamera(CameraUpdateFactory.zoomTo(16f));

        // Set pick up pin.
        LatLng pick = CacheHelper.parseLatLng(tripInfo.getPickLocation());

        // A later start runs this again, so the pins it placed before are removed first.
        if (pickupMarker != null) pickupMarker.remove();
        pickupMarker = map.addMarker(new MarkerOptions()
                .position(pick)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.small_pin)));

        // Move camera to point to the pick up pin.
        map.moveCamera(CameraUpdateFactory.newLatLng(pick));

        // Check if there is any last Driver Location.
        String driverLastLocation = AppUtils.getString(this, "location_cache", null);

        // location_cache holds the driver's last position as a string, parsed the same way as the
        // pickup; if it is absent, the camera stays centred on the pickup at zoom 16.
        if (driverLastLocation != null) {

            LatLng driver = CacheHelper.parseLatLng(driverLastLocation);

            // Set last known driver position.
            if (driverMarker != null) driverMarker.remove();
            this.driverMarker = map.addMarker(new MarkerOptions()
                    .position(driver)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.small_driver_pin)));


            // Each corner takes the min or max per axis; a driver at (30.1, 31.2) and a pickup at
            // (30.0, 31.3) give southwest (30.0, 31.2) and northeast (30.1, 31.3), as LatLngBounds
            // requires.
            final double south = Math.min(driver.latitude, pick.latitude);
            final double west = Math.min(driver.longitude, pick.longitude);

            final double north = Math.max(driver.latitude, pick.latitude);
            final double east = Math.max(driver.longitude, pick.longitude);

            final LatLng southwest = new LatLng(south, west);
            final LatLng northeast = new LatLng(north, east);

            // Bounds that contain both the driver and the pick up pins.
            final LatLngBounds bounds = new LatLngBounds(southwest, northeast);

            // newLatLngBounds with padding needs the map laid out, so the move waits for the
            // loaded callback; 100 is the padding in pixels around both pins.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                }
            });

        }

    }



    /**
     * Needs a cached user with driver account details. The ids are sent as strings. The progress
     * dialog is dismissed in put.
     */
    private void startTrip() {

        // When offline only a toast appears; no dialog is opened and no request is sent.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
        } else {

            progressDialog = DialogHelper.showProgressDialog(DriverTripInfoActivity.this, R.string.starting_trip_please_wait);

            User savedUser = CacheHelper.getUser(DriverTripInfoActivity.this);

            DriverAccountDetails details = savedUser.getDriverAccountDetails();

            // Sent with this activity as both context and writer; put routes the reply by its tag.
            DriverApi.startTrip(this, this, savedUser.getAccessToken(),
                    details.getId() + "", tripInfo.getId() + "",
                    details.getDefaultCarId() + "");

        }


    }

    /**
     * Only Yes reaches cancelTrip; No has a null listener and just closes the dialog.
     */
    private void confirmCancelTrip() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(DriverTripInfoActivity.this);

        dialog.setMessage(getString(R.string.cancel_trip_q));

        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelTrip();
            }
        });

        dialog.setNegativeButton(R.string.no, null);

        dialog.show();

    }

    /**
     * Follows the same steps as startTrip with the cancel call: network check, progress dialog,
     * cached user and the same three ids.
     */
    private void cancelTrip() {

        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
        } else {

            progressDialog = DialogHelper.showProgressDialog(DriverTripInfoActivity.this, R.string.cancelling_trip_please_wait);

            User savedUser = CacheHelper.getUser(DriverTripInfoActivity.this);

            DriverAccountDetails details = savedUser.getDriverAccountDetails();

            DriverApi.cancelTrip(this, this, savedUser.getAccessToken(),
                    details.getId() + "", tripInfo.getId() + "",
                    details.getDefaultCarId() + "");
        }

    }

    @Override
    public void put(GeneralResponse generalResponse, String tag) {

        // Dismissed before branching on the tag; a tag that matches neither branch only closes the
        // dialog.
        progressDialog.dismiss();

        // A confirmed start tells the location service to begin the trip, then opens the tracking
        // screen and finishes this one, which back navigation cannot do.
        if (tag.equals("/messages/starttrip")) {

            Intent service = new Intent(DriverTripInfoActivity.this, UpdateDriverLocationService.class);

            service.putExtra("service_operation", "start_trip");

            startService(service);

            Intent trackTripActivity = new Intent(DriverTripInfoActivity.this, DriverTrackTheTripActivity.class);

            startActivity(trackTripActivity);

            finish();

        } else if (tag.equals("/messages/drivercanceltrip")) {

            // The cancel branch shows the toast and closes the screen; generalResponse is not read
            // here.
            AppUtils.showLongToast(this, R.string.trip_cancelled_successfully);

            finish();
        }
    }

    @Override
    public void put(String error, String tag) {
        // Every failed request gets the same toast, and the screen stays open so the driver can
        // try again.
        progressDialog.dismiss();
        AppUtils.showLongToast(DriverTripInfoActivity.this, R.string.connection_error);
    }


    /**
     * Asks for confirmation before dialing tripInfo.getMobile() as a tel: URI.
     */
    private void callCustomer() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DriverTripInfoActivity.this);

        dialogBuilder.setMessage(getString(R.string.call) + " " + tripInfo.getCustomer() + getString(R.string.question_mark));

        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tripInfo.getMobile()));


                // ACTION_CALL needs CALL_PHONE, so the permission is checked again when Yes is
                // tapped; without it the tap does nothing.
                int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CALL_PHONE);


                if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                    startActivity(intent);

            }
        });

        dialogBuilder.setNegativeButton(R.string.no, null);

        dialogBuilder.show();
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the CALL_PHONE request from onClick; if verifyPermissions accepts the
            // results, the call dialog opens at once, otherwise the driver gets a toast explaining
            // why the permission is needed.
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    callCustomer();

                } else {
                    AppUtils.showShortToast(this, R.string.we_need_call_permission_to_call_customer_service);
                }
                return;
            }

            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
