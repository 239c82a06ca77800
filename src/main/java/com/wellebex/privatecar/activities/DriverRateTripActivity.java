/*
 * Shows the trip's ride code and customer name. It sends the chosen star rating for the customer
 * along with the trip id and the user's access token. A successful reply restarts the task at the
 * driver home; a refused or failed one keeps this screen so the driver can submit again. Back is
 * swallowed, so submitting is the only way out.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

/**
 * The driver rates the customer of the finished trip ("trip_request"), then returns home.
 */
public class DriverRateTripActivity extends BaseActivity implements KeyValueWriter<GeneralResponse> {
    private DriverTripRequestInfo tripRequest;
    private TextView rideNumberView, clientNameView;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_rate_trip);

        // Required: the ride code, customer and id below all come from it.
        tripRequest = (DriverTripRequestInfo) getIntent().getSerializableExtra("trip_request");

        rideNumberView = (TextView) findViewById(R.id.tv_ride_no);
        rideNumberView.setText(getString(R.string.ride_no_x, tripRequest.getCode()));

        clientNameView = (TextView) findViewById(R.id.tv_client_name);
        clientNameView.setText(getString(R.string.customer_x, tripRequest.getCustomer()));

        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
    }

    /**
     * Called with the tapped view; only the rate button is handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rate:
                submitRating();
                break;
        }
    }

    private void submitRating() {
        float rate = ratingBar.getRating();
        // Zero stars means nothing was picked, so the request is not sent.
        if (rate == 0) {
            AppUtils.showShortToast(this, R.string.please_rate_the_customer);
            return;
        }
        // Checked before the dialog opens, so an offline tap shows only a toast.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
            return;
        }
        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        // The trip id is sent as a decimal string, e.g. 42 becomes "42"; the rating is the bar's
        // float value.
        DriverApi.rateCustomer(this, this, CacheHelper.getUser(this).getAccessToken(),
                tripRequest.getId() + "", rate);
    }

    @Override
    public void put(GeneralResponse response, String tag) {
        progressDialog.dismiss();
        if (response.isSuccess()) {
            AppUtils.showLongToast(this, R.string.thank_you);
            Intent intent = new Intent(DriverRateTripActivity.this, DriverHomeActivity.class);
            // Clears the task so home is the only activity and back cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // The screen stays, so the driver can tap rate again.
            AppUtils.showLongToast(this, R.string.error_submitting_your_rating_please_try_again);
        }
    }

    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        AppUtils.showLongToast(this, R.string.connection_error);
    }

    /**
     * Back does nothing, so the rating cannot be skipped.
     */
    @Override
    public void onBackPressed() {
        //ignore
    }
}
