package com.wellebex.privatecar.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.dialogs.DateTimeDialog;
import com.wellebex.privatecar.dialogs.PaymentTypeDialog;
import com.wellebex.privatecar.models.entities.CustomerTripRequestInfo;
import com.wellebex.privatecar.models.entities.DistanceMatrixElement;
import com.wellebex.privatecar.models.entities.Fare;
import com.wellebex.privatecar.models.entities.PrivateCarLocation;
import com.wellebex.privatecar.models.entities.PrivateCarPlace;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.AddressType;
import com.wellebex.privatecar.models.enums.CarType;
import com.wellebex.privatecar.models.enums.PaymentType;
import com.wellebex.privatecar.models.requests.TripRequest;
import com.wellebex.privatecar.models.responses.DistanceMatrixResponse;
import com.wellebex.privatecar.models.responses.FaresResponse;
import com.wellebex.privatecar.models.responses.NearDriversResponse;
import com.wellebex.privatecar.models.responses.PromoCodeResponse;
import com.wellebex.privatecar.models.responses.TripRequestResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DateHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.ObjectPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Books a trip ("now" extra: immediate or later pickup). The pickup starts at the last known
 * location and, like the optional destination, can be set to the map's centre. Replies are told
 * apart by type.
 */
public class CustomerPickupActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        PaymentTypeDialog.PaymentTypeListener, DateTimeDialog.DateTimeListener, KeyValueWriter {

    private boolean pickupNow;
    private User user;

    private GoogleMap map;
    private GoogleApiClient apiClient;
    private List<Marker> driverMarkers = new ArrayList<>();

    private PrivateCarPlace pickupPlace;
    private String pickupDetails;
    private PrivateCarPlace destinationPlace;
    private CarType carType = CarType.ECONOMY;
    private PaymentType paymentType = PaymentType.CASH;
    private Calendar pickupTime;
    private Fare fare;
    // Road distance and time from pickup to destination, null until the distance matrix answers.
    private DistanceMatrixElement route;

    private TextView pickupText;
    private TextView destinationText;
    private TextView estimateText;
    private Button paymentTypeButton;
    private Button pickupTimeButton;
    private EditText promoCodeInput;
    private EditText notesInput;
    private PaymentTypeDialog paymentTypeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pickup);

        pickupNow = getIntent().getBooleanExtra("now", true);
        user = CacheHelper.getUser(this);

        pickupText = (TextView) findViewById(R.id.tv_pickup_address);
        destinationText = (TextView) findViewById(R.id.tv_destination);
        estimateText = (TextView) findViewById(R.id.tv_estimate);
        paymentTypeButton = (Button) findViewById(R.id.btn_payment_type);
        pickupTimeButton = (Button) findViewById(R.id.btn_pickup_time);
        promoCodeInput = (EditText) findViewById(R.id.et_promo_code);
        notesInput = (EditText) findViewById(R.id.et_notes);

        pickupTimeButton.setVisibility(pickupNow ? View.GONE : View.VISIBLE);

        RadioGroup carTypeGroup = (RadioGroup) findViewById(R.id.rg_car_type);
        carTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_full_day) {
                    // Full day is booked by phone: the home calls customer service on this result.
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                carType = checkedId == R.id.rb_business ? CarType.BUSINESS : CarType.ECONOMY;
                fare = null;
                loadFares();
                loadNearDrivers();
            }
        });

        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        loadFares();
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
        if (pickupPlace != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(toLatLng(pickupPlace)));
            loadNearDrivers();
        }
    }

    /**
     * The last known location becomes the first pickup place.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (pickupPlace == null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation != null) {
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                setPickup(latLng);
                if (map != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_pickup:
                if (map != null) {
                    setPickup(map.getCameraPosition().target);
                }
                break;
            case R.id.btn_set_destination:
                if (map != null) {
                    destinationPlace = makePlace(map.getCameraPosition().target);
                    destinationText.setText(destinationPlace.getFullAddress());
                    loadRoute();
                }
                break;
            case R.id.btn_pickup_details:
                if (pickupPlace == null) {
                    AppUtils.showShortToast(this, R.string.customer_choose_pickup);
                } else {
                    Intent intent = new Intent(this, CustomerAddDetailsActivity.class);
                    intent.putExtra("pickup_place", pickupPlace);
                    intent.putExtra("details", pickupDetails);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btn_payment_type:
                paymentTypeDialog = new PaymentTypeDialog(this, this);
                paymentTypeDialog.show();
                break;
            case R.id.btn_pickup_time:
                new DateTimeDialog(this, true, this).show();
                break;
            case R.id.btn_activate_promo:
                activatePromoCode();
                break;
            case R.id.btn_request:
                requestTrip();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            pickupDetails = data.getStringExtra("details");
        }
    }

    @Override
    public void onPaymentTypeSelected(PaymentType type) {
        paymentType = type;
        paymentTypeButton.setText(type == PaymentType.CASH ? R.string.cash : R.string.account_credit);
        paymentTypeDialog.dismiss();
    }

    @Override
    public void onDateTimeSelected(Calendar cal) {
        pickupTime = cal;
        pickupTimeButton.setText(DateHelper.formatDate(cal, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onCancelled() {

    }

    private PrivateCarPlace makePlace(LatLng latLng) {
        return new PrivateCarPlace(CacheHelper.formatLatLng(latLng), null,
                new PrivateCarLocation(latLng.latitude, latLng.longitude));
    }

    private LatLng toLatLng(PrivateCarPlace place) {
        return new LatLng(place.getLocation().getLat(), place.getLocation().getLng());
    }

    private void setPickup(LatLng latLng) {
        pickupPlace = makePlace(latLng);
        pickupText.setText(pickupPlace.getFullAddress());
        loadNearDrivers();
        loadRoute();
    }

    private void loadFares() {
        if (AppUtils.isNetworkAvailable(this)) {
            ApiService.getFares(this, this, user.getAccessToken(), carType.getValue(), DateHelper.getCurrentTime());
        }
    }

    private void loadNearDrivers() {
        if (pickupPlace != null && AppUtils.isNetworkAvailable(this)) {
            ApiService.getNearDrivers(this, this, user.getAccessToken(), pickupPlace.getLocation(), carType.getValue());
        }
    }

    /**
     * Asks the distance matrix for the road from the pickup to an address destination.
     */
    private void loadRoute() {
        route = null;
        showEstimate();
        if (pickupPlace != null && destinationPlace != null && AppUtils.isNetworkAvailable(this)) {
            ApiService.requestDistanceMatrix(this, this, destinationPlace.getLocation().toString(), toLatLng(pickupPlace));
        }
    }

    /**
     * The fare is the car type's open fare plus its km fare per km, at least its minimum trip fare.
     */
    private float estimateFare() {
        return CacheHelper.scaleAndClamp(route.getDistance().getValue() / 1000f, fare.getOpenFare(),
                fare.getKilometerFare(), fare.getMinTripFare());
    }

    private int estimateMinutes() {
        return (int) Math.ceil(route.getDuration().getValue() / 60f);
    }

    private void showEstimate() {
        if (route != null && fare != null) {
            estimateText.setText(String.format(getString(R.string.customer_estimate),
                    route.getDistance().getValue() / 1000f, estimateMinutes(), estimateFare(), getString(R.string.currency)));
        } else {
            estimateText.setText("");
        }
    }

    private void activatePromoCode() {
        if (AppUtils.isTextEmpty(promoCodeInput)) {
            promoCodeInput.setError(getString(R.string.required));
        } else if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
        } else {
            AppUtils.hideKeyboard(promoCodeInput);
            progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
            ApiService.activatePromoCode(this, this, user.getAccessToken(),
                    user.getCustomerAccountDetails().getId(), AppUtils.getTrimmedText(promoCodeInput));
        }
    }

    private void requestTrip() {
        String flag = CacheHelper.getConfigValue(this, "StopTripRquest");
        if (flag != null && flag.equals("1")) {
            AppUtils.showLongToast(this, R.string.trips_stopped_now);
        } else if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
        } else if (pickupPlace == null) {
            AppUtils.showShortToast(this, R.string.customer_choose_pickup);
        } else if (!pickupNow && pickupTime == null) {
            new DateTimeDialog(this, true, this).show();
        } else {
            TripRequest tripRequest = new TripRequest();
            tripRequest.setPickupPlace(pickupPlace);
            tripRequest.setPickupDetails(pickupDetails);
            tripRequest.setNotes(AppUtils.getTrimmedText(notesInput));
            tripRequest.setCarType(carType);
            tripRequest.setPaymentType(paymentType);
            tripRequest.setPickupNow(pickupNow);
            tripRequest.setPickupTime(pickupTime);
            if (destinationPlace != null) {
                tripRequest.setDestinationType(AddressType.ADDRESS);
                tripRequest.setDestinationPlace(destinationPlace);
                if (route != null && fare != null) {
                    tripRequest.setEstimateDistance(route.getDistance().getValue() / 1000f);
                    tripRequest.setEstimateTime(estimateMinutes());
                    tripRequest.setEstimateFare(estimateFare());
                }
            } else {
                tripRequest.setDestinationType(AddressType.NONE);
            }

            progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
            ApiService.requestTrip(this, this, user.getAccessToken(),
                    user.getCustomerAccountDetails().getId(), tripRequest);
        }
    }

    @Override
    public void put(Object response, String tag) {
        if (response instanceof FaresResponse) {
            FaresResponse faresResponse = (FaresResponse) response;
            if (!AppUtils.isNullOrEmpty(faresResponse.getFares())) {
                fare = faresResponse.getFares().get(0);
                showEstimate();
            }
        } else if (response instanceof NearDriversResponse) {
            NearDriversResponse driversResponse = (NearDriversResponse) response;
            if (map != null) {
                for (Marker marker : driverMarkers) {
                    marker.remove();
                }
                driverMarkers.clear();
                if (driversResponse.getDrivers() != null) {
                    for (String location : driversResponse.getDrivers()) {
                        driverMarkers.add(map.addMarker(new MarkerOptions()
                                .position(CacheHelper.parseLatLng(location))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.small_driver_pin))));
                    }
                }
            }
        } else if (response instanceof DistanceMatrixResponse) {
            DistanceMatrixResponse matrix = (DistanceMatrixResponse) response;
            if (matrix.isOk()) {
                DistanceMatrixElement element = matrix.getRows().get(0).getElements().get(0);
                if (element.isOk()) {
                    route = element;
                    showEstimate();
                }
            }
        } else if (response instanceof PromoCodeResponse) {
            progressDialog.dismiss();
            PromoCodeResponse promoResponse = (PromoCodeResponse) response;
            if (promoResponse.isSuccess()) {
                AppUtils.showLongToast(this, AppUtils.isNullOrEmpty(promoResponse.getContent())
                        ? getString(R.string.customer_promo_code_activated) : promoResponse.getContent());
            } else if (!AppUtils.isNullOrEmpty(promoResponse.getValidation())) {
                AppUtils.showLongToast(this, promoResponse.getValidation());
            } else {
                AppUtils.showLongToast(this, R.string.customer_promo_code_refused);
            }
        } else if (response instanceof TripRequestResponse) {
            progressDialog.dismiss();
            TripRequestResponse tripResponse = (TripRequestResponse) response;
            if (tripResponse.isSuccess() && tripResponse.getTripRequest() != null) {
                new ObjectPreferences<CustomerTripRequestInfo>(this, CustomerTripRequestInfo.class)
                        .save(tripResponse.getTripRequest(), "last_trip_request_cache");
                startActivity(new Intent(this, CustomerVerifyTripActivity.class));
            } else {
                AppUtils.showLongToast(this, tripResponse.getValidation());
            }
        }
    }

    /**
     * Only the promo code and trip requests show a dialog; the other failures leave the screen as
     * it is.
     */
    @Override
    public void put(String error, String tag) {
        Log.e("private_car", "" + error);
        if ("/messages/activatepromocode".equals(tag) || "/messages/requesttrip".equals(tag)) {
            progressDialog.dismiss();
            AppUtils.showLongToast(this, error);
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
