/*
 * Reads the trip, its whole fare and the remaining amount from the launching intent, shows them
 * next to the ride code, and on confirm passes the same trip on to the rating screen without
 * calling the backend.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;

import java.util.Locale;

/**
 * Shown when the customer's account credit did not cover the fare: the driver collects the
 * remaining value ("remaining_value") in cash, then rates the customer.
 */
public class DriverRemainingPaymentActivity extends BaseActivity {
    private DriverTripRequestInfo tripRequest;
    private TextView rideNumberView, priceView, remainingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_remaining_payment);

        // The extra must be present, since getCode() is called on it below.
        tripRequest = (DriverTripRequestInfo) getIntent().getSerializableExtra("trip_request");
        int price = getIntent().getIntExtra("actual_fare_key", 0);
        // A missing extra gives 0. The fare is an int shown whole, while the remaining value is a
        // float shown with two decimals, so 12.5f reads "12.50".
        float remainingValue = getIntent().getFloatExtra("remaining_value", 0);

        rideNumberView = (TextView) findViewById(R.id.tv_ride_no);
        rideNumberView.setText(getString(R.string.ride_no_x, tripRequest.getCode()));

        // Locale.ENGLISH keeps Western digits.
        priceView = (TextView) findViewById(R.id.tv_price);
        priceView.setText(getString(R.string.trip_fare_x,
                String.format(Locale.ENGLISH, "%d %s", price, getString(R.string.currency))));

        remainingView = (TextView) findViewById(R.id.tv_remaining_value);
        remainingView.setText(getString(R.string.remaining_value_x,
                String.format(Locale.ENGLISH, "%.2f %s", remainingValue, getString(R.string.currency))));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Intent intent = new Intent(DriverRemainingPaymentActivity.this, DriverRateTripActivity.class);
                // The rating screen gets the same trip object this screen received.
                intent.putExtra("trip_request", tripRequest);
                // Clearing the task leaves the rating screen as the only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }

    /**
     * Back is swallowed, so pressing Back does not leave this screen before the driver confirms.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
