/*
 * Shows the customer's name and id over a dimmed, non-interactive map, and offers a choice between
 * pickup now and pickup later. Account details are shown from the cache first, then fetched from
 * the server; the reply updates the screen, the host activity and the cache. A Play services
 * location client connects in onStart and disconnects in onStop. Each connect checks the location
 * settings and centres the map on the last fix or the next one. A pickup choice opens
 * CustomerPickupActivity only after the settings check passes. A RESULT_OK return from that screen
 * leads to a customer service call once phone permission is held.
 */
package com.wellebex.privatecar.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.CustomerHomeActivity;
import com.wellebex.privatecar.activities.CustomerPickupActivity;
import com.wellebex.privatecar.models.entities.CustomerAccountDetails;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.responses.CustomerAccountDetailsResponse;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.GcmUtils;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.PermissionUtils;

public class BookRideFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, KeyValueWriter<CustomerAccountDetailsResponse> {

    public static final String TAG = BookRideFragment.class.getName();

    /**
     * Set in onAttach and cleared in onDetach. The server callbacks check it for null, so a reply
     * that arrives after detach does no activity work.
     */
    private CustomerHomeActivity homeActivity = null;

    private View rootView = null;
    private TextView nameText;
    private TextView idText;
    private View pickNowLayout;
    private View pickLaterLayout;

    /**
     * Set in onMapReady. Until then, moveMapToLocation drops any fix it is given.
     */
    private GoogleMap map = null;
    private GoogleApiClient apiClient = null;
    private LocationRequest locationRequest = null;

    // Pick-up choice waiting for the location settings dialog to be resolved
    private Boolean pendingNow = null;

    /**
     * Builds the single request used by both settings checks and by the location updates. The
     * MapRefereshRate config value is read as whole seconds, with 10 when it is absent: "5" gives
     * 5000 ms and a missing value gives 10000 ms. A value that Integer.parseInt cannot read throws
     * NumberFormatException here. The normal and fastest intervals are set to the same period.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        String strInterval = CacheHelper.getConfigValue(getContext(), "MapRefereshRate");
        long interval = 1000 * (strInterval != null?Integer.parseInt(strInterval):10);
        AppUtils.logError("interval_____:" + interval);
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(interval);
        // Use high accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Play services the host activity is finished, and neither the client nor the
        // location request is built.
        if (!GcmUtils.checkPlayServices(getActivity())) {
            getActivity().finish();
        } else {
            // Create an instance of GoogleAPIClient.
            if (apiClient == null) {
                // The fragment registers itself for both connection callbacks, so onConnected runs
                // after each successful connect started in onStart.
                apiClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            createLocationRequest();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a CustomerHomeActivity; any other host throws
        // ClassCastException here.
        homeActivity = (CustomerHomeActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_alift, container, false);

        nameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        idText = (TextView) rootView.findViewById(R.id.tv_user_id);
        pickNowLayout = rootView.findViewById(R.id.layout_pick_now);
        pickLaterLayout = rootView.findViewById(R.id.layout_pick_later);

        // Both pickup rows are routed through onClick below, by view id.
        pickNowLayout.setOnClickListener(this);
        pickLaterLayout.setOnClickListener(this);

        // Account details are loaded on every view creation, so returning to this fragment fetches
        // them again.
        loadAccountDetails();

        return rootView;
    }

    /**
     * When cached details exist, they fill the screen at once and no progress dialog appears. The
     * dialog blocks the screen only when nothing is cached. In both cases a fresh request goes
     * out, and its answer arrives through one of the two put callbacks.
     */
    private void loadAccountDetails() {
        User user = CacheHelper.getUser(homeActivity);
        CustomerAccountDetails accountDetails = user.getCustomerAccountDetails();
        if (accountDetails != null) {
            showAccountDetails(accountDetails);
            homeActivity.updateAccountDetails(accountDetails);
        }

        if (accountDetails == null) {
            progressDialog = DialogHelper.showProgressDialog(homeActivity, R.string.loading_please_wait);
        }
        ApiService.getCustomerAccountDetails(homeActivity, BookRideFragment.this,
                user.getAccessToken());
    }

    @Override
    public void put(CustomerAccountDetailsResponse response, String tag) {
        // This handles the server reply for the account details. The dialog is dismissed before
        // the detach check so it never stays up. If the reply holds no details, the user sees an
        // error and the host activity is finished.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (homeActivity == null) return;
        if (response.getAccountDetails() != null) {
            showAccountDetails(response.getAccountDetails());
            homeActivity.updateAccountDetails(response.getAccountDetails());

            // The fresh details replace those in the cached user, so the next load can show them
            // at once.
            User user = CacheHelper.getUser(homeActivity);
            user.setCustomerAccountDetails(response.getAccountDetails());
            CacheHelper.saveUser(homeActivity, user);
        } else {
            AppUtils.showLongToast(homeActivity, R.string.unexpected_error_try_again);
            homeActivity.finish();
        }
    }

    @Override
    public void put(String error, String tag) {
        // Any request failure shows the raw error text, logs it and finishes the host activity.
        // This happens even when cached details were already on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (homeActivity != null) {
            AppUtils.showLongToast(homeActivity, error);
            Log.e("private_car", error);
            homeActivity.finish();
        }
    }

    private void showAccountDetails(CustomerAccountDetails accountDetails) {
        nameText.setText(accountDetails.getFullname());
        // Appending an empty string produces a String, so setText uses the text overload and never
        // treats the id as a resource id.
        idText.setText(accountDetails.getId() + "");
    }

    @Override
    public void onStart() {
        // Connecting here leads to onConnected, which runs the settings check. Since onStop
        // disconnects, the check runs again on every start.
        super.onStart();
        apiClient.connect();

        // The map must be a child fragment with id map; if it is missing, the getMapAsync call
        // below throws NullPointerException.
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);

        // disable interaction with map
        if (mapFragment.getView() != null) {
            // The map view is made non-clickable and half transparent so that it serves only as a
            // dimmed backdrop.
            mapFragment.getView().setClickable(false);
            mapFragment.getView().setAlpha(0.5f);
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Gestures and the toolbar are turned off, so the camera moves only through
        // moveMapToLocation.
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_pick_now:
                requestPickup(true);
                break;

            case R.id.layout_pick_later:
                requestPickup(false);
                break;

            default:
                break;
        }
    }

    /**
     * Three gates are checked in order. The StopTripRquest config flag set to "1" blocks every
     * pickup with a message. Next, no network connection blocks with a short message. Only after
     * both pass are the location settings checked against the shared request.
     */
    private void requestPickup(final boolean pickNow) {
        String flag = CacheHelper.getConfigValue(getContext(), "StopTripRquest");
        if (flag != null && flag.equals("1")) {
            AppUtils.showLongToast(getContext(), R.string.trips_stopped_now);
        } else if (!AppUtils.isNetworkAvailable(homeActivity)) {
            AppUtils.showShortToast(homeActivity, R.string.no_internet_connection);
        } else {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    handleSettingsResult(result);
                }

                public void handleSettingsResult(LocationSettingsResult res) {
                    final Status status = res.getStatus();
                    final LocationSettingsStates state = res.getLocationSettingsStates();
                    // Only SUCCESS opens the pickup screen directly. RESOLUTION_REQUIRED defers it
                    // through pendingNow. Any other status, SETTINGS_CHANGE_UNAVAILABLE included,
                    // ends the request without a message.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can
                            // initialize location requests here.
                            openPickupActivity(pickNow);
                            break;

                        // pendingNow is set before the dialog opens. The pickup screen then opens
                        // from onConnected on the next connect if the settings pass, not from the
                        // dialog's result.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            pendingNow = pickNow;
                            // Request code 201 goes to the activity's own result handling, not to
                            // this fragment's onActivityResult, which handles only 1029.
                            try {
                                // Show the dialog by calling startResolutionForResult()
                                status.startResolutionForResult(
                                        getActivity(),
                                        201);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }

    /**
     * The choice travels as the boolean extra "now". The request code 1029 is what
     * onActivityResult matches when the pickup screen returns.
     */
    private void openPickupActivity(boolean now) {
        Intent intent = new Intent(homeActivity, CustomerPickupActivity.class);
        intent.putExtra("now", now);
        startActivityForResult(intent, 1029);
    }

    /**
     * Runs after each connect, so the settings check and the map centring repeat on every onStart,
     * whether or not a pickup is waiting.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // A stored choice is taken and cleared first; the pickup screen opens below only if the
        // settings now pass, so a declined settings dialog opens nothing.
        final Boolean pickNow = pendingNow;
        pendingNow = null;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                handleSettingsResult(result);
            }

            public void handleSettingsResult(LocationSettingsResult res) {
                final Status status = res.getStatus();
                final LocationSettingsStates state = res.getLocationSettingsStates();
                // Here RESOLUTION_REQUIRED shows the dialog without storing a choice, because
                // pendingNow was already cleared above. A later pass through this method therefore
                // centres the map but opens no pickup screen.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        startLastLocationLookup();
                        // The map is centred before any waiting choice opens the pickup screen. A
                        // null choice means no pickup was waiting.
                        if (pickNow != null) {
                            openPickupActivity(pickNow);
                        }
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult()
                            status.startResolutionForResult(
                                    getActivity(),
                                    201);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The cached last fix is used if there is one; otherwise updates are requested and stopped
     * after the first fix. Without fine location permission nothing happens; CustomerHomeActivity
     * asks for it.
     */
    private void startLastLocationLookup() {
        if (ContextCompat.checkSelfPermission(homeActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation != null) {
                AppUtils.logError(">>>>> Last Location: " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
                moveMapToLocation(lastLocation);
            } else {
                AppUtils.logError("lastLocation == null, requesting one location update");
                requestLocationUpdates();
            }
        }
    }

    // Starting the location updates
    private void requestLocationUpdates() {
        // Does nothing without fine location permission or a connected client. Each update arrives
        // at onLocationChanged, since this fragment is the listener.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (apiClient != null && apiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                AppUtils.logError("requesting location updates.......");
            }
        }
    }

    // Stop location updates, but don't disconnect the GoogleApiClient object.
    private void stopLocationUpdates() {
        // The same connection guard applies here, so a call after disconnect does nothing.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        AppUtils.logError(">>>>> Last onLocationChanged: " + location.getLatitude() + ", " + location.getLongitude());
        AppUtils.logError(">>>>> Last onLocationChanged: ", "accuracy: " + location.getAccuracy());
        // Only the first fix is used: the map moves to it and updates are removed straight away.
        // The configured interval therefore matters only until that first fix.
        moveMapToLocation(location);
        stopLocationUpdates();
    }

    /**
     * The camera jumps to the point without animation and keeps its current zoom. Before
     * onMapReady the fix is dropped.
     */
    private void moveMapToLocation(Location location) {
        if (map != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only 1029, the pickup screen, is handled. A RESULT_OK return places a customer service
        // call, asking for CALL_PHONE first if it is not held. Any other result code does nothing.
        switch (requestCode) {
            case 1029:
                if (resultCode == Activity.RESULT_OK) {
                    if(PermissionUtils.hasPermission(homeActivity, Manifest.permission.CALL_PHONE)){
                        CacheHelper.callCustomerService(homeActivity);
                    }else {
                        // Fragment.requestPermissions sends the answer to this fragment's
                        // onRequestPermissionsResult under request code 1.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 comes from the request above. If PermissionUtils.verifyPermissions accepts the
        // grant results, the call goes ahead; otherwise a message is shown and no call is made.
        // All other codes go to the superclass.
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // permission was granted
                    CacheHelper.callCustomerService(homeActivity);
                } else {
                    AppUtils.showShortToast(homeActivity, R.string.we_need_call_permission_to_call_customer_service);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
