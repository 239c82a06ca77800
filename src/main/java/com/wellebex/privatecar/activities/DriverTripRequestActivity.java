/*
 * Shows an incoming trip request to the driver over the lock screen, rings in a loop, and gives a
 * configured time window to accept or decline. Accepting calls DriverApi.acceptTrip; declining
 * opens DriverDeclineTripReasonActivity with the trip id; if the window runs out,
 * cancelTripOnTimeout reports the timeout. Ringing and the timer are stopped on accept, on decline
 * and in onDestroy; a timeout stops the ringing only if it actually sent its request. One put
 * handles both the accept and the timeout replies and dismisses any progress dialog. A failed
 * request restarts the full timer.
 */
package com.wellebex.privatecar.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.ObjectPreferences;
import com.wellebex.privatecar.utils.TouchHighlightListener;
import com.wellebex.privatecar.models.entities.DriverAccountDetails;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.PaymentType;
import com.wellebex.privatecar.models.responses.GeneralResponse;

/**
 * Display trip request details to allow the driver to Accept/Decline the request.
 */
public class DriverTripRequestActivity extends BaseActivity implements KeyValueWriter {

    /**
     * Set in onCreate and cleared near the end of onDestroy.
     */
    public static DriverTripRequestActivity instance;

    /**
     * Read from the trip_request extra of the launching intent; on a successful accept it is saved
     * to the cache for DriverTripInfoActivity.
     */
    private DriverTripRequestInfo tripRequest;

    private TextView orderNoView, rideNoView, clientNameView, mobileView, pickupAddressView, destinationView, notesView, paymentTypeView;

    Button acceptButton, declineButton;

    /**
     * Null when neither sound could be created, or after stopRinging has released it.
     */
    MediaPlayer ringtonePlayer;

    /**
     * Both timer fields are replaced by each startAcceptTimer; cancelAcceptTimer removes only the
     * task currently stored.
     */
    private Handler timeoutHandler;

    private Runnable timeoutTask;

    private PowerManager.WakeLock wakeLock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These flags let the request show over the keyguard and turn the screen on; they are
        // added before the layout is inflated.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_trip_request);

        instance = this;

        // Play trip request sound
        ringtonePlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);

        if (ringtonePlayer == null)//if it failed - use our raw resource
            ringtonePlayer = MediaPlayer.create(this, R.raw.horn);

        if (ringtonePlayer != null) {
            ringtonePlayer.setLooping(true); //so it repeats
            ringtonePlayer.start(); // to start the ringtone
        }

        // The extra is cast straight to DriverTripRequestInfo.
        tripRequest = (DriverTripRequestInfo) getIntent().getSerializableExtra("trip_request");

        orderNoView = (TextView) findViewById(R.id.tv_order_no);

        rideNoView = (TextView) findViewById(R.id.tv_ride_no);
        clientNameView = (TextView) findViewById(R.id.tv_client_name);
        mobileView = (TextView) findViewById(R.id.tv_mobile);
        pickupAddressView = (TextView) findViewById(R.id.tv_pickup_address);
        destinationView = (TextView) findViewById(R.id.tv_destination);
        notesView = (TextView) findViewById(R.id.tv_notes);

        paymentTypeView = (TextView) findViewById(R.id.tv_payment_type);

        acceptButton = (Button) findViewById(R.id.btn_accept);

        acceptButton.setOnTouchListener(new TouchHighlightListener(DriverTripRequestActivity.this,
                R.drawable.greenish_start_rounded_corners_shape));

        declineButton = (Button) findViewById(R.id.btn_decline);

        declineButton.setOnTouchListener(new TouchHighlightListener(DriverTripRequestActivity.this,
                R.drawable.reddish_end_rounded_corners_shape));

        // The views are filled before the timer starts, so the timeout can only fire on a filled
        // screen.
        populateTripDetails();

        // The wake lock is acquired without a timeout and released in onDestroy.
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock
                (PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                , "TAG");
        wakeLock.acquire();

        startAcceptTimer();
    }


    /**
     * Cancelling first keeps at most one pending timeout, which matters because put(String,
     * String) calls this again after each failure. AcceptTripWindow is in seconds, so 30 gives
     * 30000 ms; a value parsed as 0 posts the timeout with no delay.
     */
    private void startAcceptTimer() {

        cancelAcceptTimer();

        String acceptTripWindowInSeconds = CacheHelper.getConfigValue(this, "AcceptTripWindow");

        int tripAcceptWindow = AppUtils.parseIntOrZero(acceptTripWindowInSeconds);

        int timeoutInMilliseconds = tripAcceptWindow * 1000;

        timeoutHandler = new Handler();

        // new Handler() binds to the looper of the calling thread, the main thread here, so the
        // timeout runs on the UI thread.
        timeoutTask = new Runnable() {
            public void run() {
                cancelTripOnTimeout();
            }
        };

        timeoutHandler.postDelayed(timeoutTask, timeoutInMilliseconds);

    }

    private void cancelAcceptTimer() {

        if (timeoutHandler != null && timeoutTask != null)
            timeoutHandler.removeCallbacks(timeoutTask);

    }


    /**
     * The progress dialog is dismissed in put.
     */
    private void acceptTrip() {

        // When offline only a toast appears; onClick has already stopped the ringing and the
        // timer, so nothing happens until the driver taps again.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
        } else {

            progressDialog = DialogHelper.showProgressDialog(DriverTripRequestActivity.this, R.string.loading_please_wait);

            User savedUser = CacheHelper.getUser(DriverTripRequestActivity.this);

            DriverAccountDetails driverAccountDetails = savedUser.getDriverAccountDetails();

            DriverApi.acceptTrip(this, this, savedUser.getAccessToken(),
                    driverAccountDetails.getId() + "", tripRequest.getId() + "",
                    driverAccountDetails.getDefaultCarId() + "");

        }
    }


    /**
     * When offline nothing is sent, the ringing goes on, and the timer is not restarted.
     */
    private void cancelTripOnTimeout() {

        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
        } else {

            // No dialog is shown while finishing, which is why put checks progressDialog for null.
            if (!isFinishing())
                progressDialog = DialogHelper.showProgressDialog(DriverTripRequestActivity.this, R.string.you_are_timed_out_cancelling_the_request);

            User savedUser = CacheHelper.getUser(DriverTripRequestActivity.this);

            DriverAccountDetails driverAccountDetails = savedUser.getDriverAccountDetails();

            // Unlike accept, this call also sends the request's midnight flag; the ringing stops
            // only once the request has been sent.
            DriverApi.cancelTimedOutTrip(this, this, savedUser.getAccessToken(),
                    driverAccountDetails.getId() + "", tripRequest.getId() + "",
                    driverAccountDetails.getDefaultCarId() + "", tripRequest.isMidnightRequest());

            stopRinging();
        }



    }


    private void populateTripDetails() {

        // The numbers are turned into Strings so that setText does not take them as resource ids.
        rideNoView.setText("" + tripRequest.getCode());
        orderNoView.setText("" + tripRequest.getId());

        clientNameView.setText(tripRequest.getCustomer());
        mobileView.setText(tripRequest.getMobile());
        pickupAddressView.setText(tripRequest.getPickAddress());
        destinationView.setText(tripRequest.getDestinationAddress());

        // A null note shows as empty text.
        notesView.setText(tripRequest.getNotes() == null ? "" : tripRequest.getNotes());


        // The raw payment type is compared with CASH's value; any other value shows account
        // credit.
        if (tripRequest.getPaymentType().equals(PaymentType.CASH.getValue()))
            paymentTypeView.setText(R.string.cash);

        else
            paymentTypeView.setText(R.string.account_credit);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btn_accept:

                // Both buttons stop the ringing and the timer first, so no timeout can fire while
                // the driver's choice is being handled.
                stopRinging();

                cancelAcceptTimer();

                acceptTrip();

                break;

            case R.id.btn_decline:

                stopRinging();

                cancelAcceptTimer();

                // Declining hands over to the reason screen; this activity does not finish here.
                Intent intent = new Intent(DriverTripRequestActivity.this, DriverDeclineTripReasonActivity.class);

                intent.putExtra("trip_id", tripRequest.getId());

                startActivity(intent);

                break;

        }
    }

    /**
     * Stops the player only if it is playing, then resets and releases it; setting it to null
     * makes repeated calls from onClick, cancelTripOnTimeout and onDestroy do nothing.
     */
    private void stopRinging() {

        if (ringtonePlayer != null) {

            if (ringtonePlayer.isPlaying())
                ringtonePlayer.stop();

            ringtonePlayer.reset();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }

    }

    @Override
    public void put(Object responseBody, String tag) {

        // Null when the timeout path skipped the dialog because the activity was finishing.
        if (progressDialog != null)
            progressDialog.dismiss();

        // On a successful accept, the request is saved under last_trip_info_cache, where
        // DriverTripInfoActivity reads it, before that screen opens; on any accept reply this
        // screen finishes.
        if (tag.equals("/messages/accepttrip")) {

            final GeneralResponse generalResponse = (GeneralResponse) responseBody;

            cancelAcceptTimer();

            if (generalResponse.isSuccess()) {



                new ObjectPreferences<>(getApplicationContext(), DriverTripRequestInfo.class).save(tripRequest,
                        "last_trip_info_cache");

                startActivity(new Intent(DriverTripRequestActivity.this, DriverTripInfoActivity.class));

                finish();
            } else {
                finish();
            }

        } else {

            // Any other tag is taken as the timeout reply; on success the auto-cancel toast is
            // shown, and either way the screen finishes.
            if ((((GeneralResponse) responseBody).isSuccess())) {

                AppUtils.showLongToast(this, R.string.you_are_timed_out_trip_automatically_cancelled);
                finish();

            } else {
                cancelAcceptTimer();
                finish();
            }

        }
    }


    @Override
    public void put(String error, String tag) {

        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();

        AppUtils.showLongToast(DriverTripRequestActivity.this, R.string.connection_error);

        // Any failure restarts the full window, whether it came after an accept or a timeout
        // attempt; the ringing is not restarted.
        startAcceptTimer();

    }


    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onDestroy() {

        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        // Re-enables the keyguard through a new KeyguardLock before the remaining cleanup.
        KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("TAG");
        lock.reenableKeyguard();

        // Released only if held, so a second release cannot throw.
        if (wakeLock.isHeld())
            wakeLock.release();

        // The timer and the ringtone are cleared so that nothing fires or plays after the activity
        // is gone.
        cancelAcceptTimer();

        stopRinging();

        instance = null;

        super.onDestroy();
    }

}
