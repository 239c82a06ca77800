/*
 * Displays a finished trip's ride code and fare, both read from the launching intent, and on
 * confirmation opens the rating screen for the same trip as the root of a new task. Pressing back
 * on this screen has no effect.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;

import java.util.Locale;

public class DriverAccountPaymentActivity extends BaseActivity
{
    private DriverTripRequestInfo tripRequest;
    private TextView rideNumberView, priceView;
    private Button confirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_account_payment);
        // The caller must put a DriverTripRequestInfo under "trip_request", because its code is
        // read on the next step.
        tripRequest = (DriverTripRequestInfo) getIntent().getSerializableExtra("trip_request");

        rideNumberView = (TextView) findViewById(R.id.tv_ride_no);
        rideNumberView.setText(tripRequest.getCode());

        priceView = (TextView) findViewById(R.id.tv_price);
        // A missing fare extra shows as 0; a fare of 150 renders as "150 " followed by the
        // currency string, with Locale.ENGLISH keeping Western digits on any device locale.
        int price = getIntent().getIntExtra("actual_fare_key", 0);
        priceView.setText(String.format(Locale.ENGLISH, "%d %s", price, getString(R.string.currency)));

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DriverAccountPaymentActivity.this, DriverRateTripActivity.class);
                intent.putExtra("trip_request", tripRequest);
                // CLEAR_TASK together with NEW_TASK empties the current task, so this screen and
                // those before it are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
