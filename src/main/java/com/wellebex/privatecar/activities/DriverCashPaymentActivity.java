package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;
import com.wellebex.privatecar.models.responses.EndTripResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

import java.util.Locale;

/**
 * Cash trips come here straight from the track screen without ending the trip, so once the driver
 * has collected the fare this screen ends the trip on the backend, then opens the rating.
 */
public class DriverCashPaymentActivity extends BaseActivity implements KeyValueWriter<EndTripResponse> {
    private DriverTripRequestInfo tripRequest;
    private TextView rideNumberView, priceView;
    private int fare;
    private int distance;
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_cash_payment);

        tripRequest = (DriverTripRequestInfo) getIntent().getSerializableExtra("trip_request");
        // The fare already has the minimum trip fare applied by the track screen.
        fare = getIntent().getIntExtra("actual_fare_key", 0);
        distance = getIntent().getIntExtra("trip_distance", 0);
        duration = getIntent().getIntExtra("trip_duration", 0);

        rideNumberView = (TextView) findViewById(R.id.tv_ride_no);
        rideNumberView.setText(getString(R.string.ride_no_x, tripRequest.getCode()));

        // Locale.ENGLISH keeps Western digits.
        priceView = (TextView) findViewById(R.id.tv_price);
        priceView.setText(getString(R.string.cash_to_collect_x,
                String.format(Locale.ENGLISH, "%d %s", fare, getString(R.string.currency))));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                endTrip();
                break;
        }
    }

    /**
     * Sends the values as the track screen's endTrip does: distance / 1000 and duration * 60.
     */
    private void endTrip() {
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
            return;
        }
        progressDialog = DialogHelper.showProgressDialog(this, R.string.ending_trip, false);
        DriverApi.endTrip(this, this, CacheHelper.getUser(this).getAccessToken(),
                tripRequest.getId(), fare, distance / 1000f, duration * 60, null);
    }

    @Override
    public void put(EndTripResponse response, String tag) {
        progressDialog.dismiss();
        if (response.isSuccess()) {
            Intent intent = new Intent(DriverCashPaymentActivity.this, DriverRateTripActivity.class);
            intent.putExtra("trip_request", tripRequest);
            // Clearing the task leaves the rating screen as the only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            AppUtils.showLongToast(this, response.getValidation());
        }
    }

    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        AppUtils.showLongToast(this, R.string.connection_error);
    }

    /**
     * Swallowing back makes the confirm button the only way out.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
