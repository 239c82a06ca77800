/*
 * Shows a waiting screen after a trip request and exposes itself through the static instance.
 * Outside code can close it through onTripAccepted or onNoDriverFound. The cancel button sends
 * stopTripRequest with the cached user's token. On success, the cached last trips are cleared and
 * the customer home restarts as a new task. On failure the screen stays open with a message.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.models.responses.SimpleResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

/**
 * Waits for a driver to take the requested trip. The push handler closes it when a driver accepts
 * or when none is found; cancel stops the request on the backend and goes home.
 */
public class CustomerVerifyTripActivity extends BaseActivity implements KeyValueWriter<SimpleResponse> {

    // Lets the push handler reach the waiting screen; cleared in onDestroy.
    public static CustomerVerifyTripActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_trip);

        // Set on every create, so the static field points at the most recently created screen.
        instance = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancelRequest();
                break;
        }
    }

    private void cancelRequest() {
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
            return;
        }
        progressDialog = DialogHelper.showProgressDialog(this, R.string.cancelling_trip_please_wait);
        // The cached user's token authorises the stop; the answer returns to this activity's put.
        ApiService.stopTripRequest(this, this, CacheHelper.getUser(this).getAccessToken());
    }

    public void onTripAccepted() {
        finish();
    }

    public void onNoDriverFound() {
        AppUtils.showLongToast(this, R.string.no_drivers_found_now);
        finish();
    }

    @Override
    public void put(SimpleResponse response, String tag) {
        progressDialog.dismiss();
        if (response.isSuccess()) {
            CacheHelper.clearLastTrips(getApplicationContext());
            Intent intent = new Intent(this, CustomerHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // A null or empty server message falls back to the generic cancel-error text.
            AppUtils.showLongToast(this, AppUtils.isNullOrEmpty(response.getMessage()) ? getString(R.string.error_cancelling_trip_try_again) : response.getMessage());
        }
    }

    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        AppUtils.showLongToast(this, error);
        Log.e("private_car", "" + error);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog left over from a cancel that is still running before the window goes
        // away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The static is cleared only if it still points here, so a newer screen created before
        // this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
