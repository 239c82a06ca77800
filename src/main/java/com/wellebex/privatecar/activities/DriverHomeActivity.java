/*
 * Driver start screen. onCreate caches the signed-in user and starts the location service once
 * location permission is held, asking for it otherwise; on a fresh start it also requests the
 * account details. The reply flows through put into the user object and is saved back to the
 * cache, and only then is DriverAccountFragment added. A failed or empty reply falls back on
 * earlier cached details, or else offers a retry or exit. The static instance lets other code
 * reach the live screen, for example to show a pushed message.
 */
package com.wellebex.privatecar.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.dialogs.MessageDialog;
import com.wellebex.privatecar.fragments.DriverAccountFragment;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.responses.DriverAccountDetailsResponse;
import com.wellebex.privatecar.services.UpdateDriverLocationService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.GcmUtils;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.PermissionUtils;

/**
 * Driver home: loads the account details into the cached user, then hosts DriverAccountFragment,
 * which reads them from the cache.
 */
public class DriverHomeActivity extends BaseActivity implements KeyValueWriter<DriverAccountDetailsResponse> {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static DriverHomeActivity instance;

    /**
     * Read from the cache once in onCreate; put fills in the details on this object and saves it
     * back, and showLoadError checks it for earlier details.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home);

        instance = this;

        user = CacheHelper.getUser(this);

        GcmUtils.sendGcmTokenIfChanged(this);

        // The driver is online while the location service runs, and it needs the location.
        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            startLocationService();
        else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        // On recreation the fragment manager restores the account fragment itself.
        if (savedInstanceState == null)
            loadAccountDetails();

        // Tapping a new message notification opens the message screen over home.
        if ("key_navigation_message_center".equals(getIntent().getStringExtra("key_home_navigation")))
            startActivity(new Intent(this, MessageCenterActivity.class));
    }

    /**
     * Shows the progress dialog before the request; whichever put callback answers dismisses it.
     * Also used as the retry action of the error dialog.
     */
    private void loadAccountDetails() {
        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        DriverApi.getDriverAccountDetails(this, this, user.getAccessToken());
    }

    private void startLocationService() {
        // Start service if it is not already running.
        boolean serviceRunning = AppUtils.isServiceRunning(getApplicationContext(), UpdateDriverLocationService.class);

        if (!serviceRunning)
            startService(new Intent(getApplicationContext(), UpdateDriverLocationService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one used for the location permission in onCreate; other codes go
        // to the base class. When the grant is refused the driver only gets a toast, and the
        // service stays stopped until the next onCreate asks again.
        if (requestCode != 1)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        else if (PermissionUtils.verifyPermissions(grantResults))
            startLocationService();
        else AppUtils.showLongToast(this, R.string.we_need_location_permission_to_send_you_trips);
    }

    /**
     * The fragment is added only once the details are cached, since it reads them in onCreateView.
     */
    private void showAccount() {
        // The lookup keeps a second fragment from being added when this runs again, e.g. after a
        // retry, or on an activity restored with the fragment in place. commitAllowingStateLoss is
        // used because the network reply can arrive after the state was saved, when commit would
        // throw.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_driver_account_container) == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_driver_account_container, new DriverAccountFragment())
                    .commitAllowingStateLoss();
    }

    @Override
    public void put(DriverAccountDetailsResponse response, String tag) {
        progressDialog.dismiss();
        // The details are cached before showAccount, since the fragment reads them from the cache;
        // null details are treated like a failed request.
        if (response.getAccountDetails() != null) {
            user.setDriverAccountDetails(response.getAccountDetails());
            CacheHelper.saveUser(this, user);
            showAccount();
        } else showLoadError();
    }

    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        // The error text is only logged; the driver sees the general handling of showLoadError.
        AppUtils.logError(error);
        showLoadError();
    }

    /**
     * Falls back on the details cached by an earlier load; without them, offers a retry.
     */
    private void showLoadError() {
        if (user.getDriverAccountDetails() != null) {
            AppUtils.showLongToast(this, R.string.connection_error);
            showAccount();
            return;
        }
        String message = getString(R.string.error_loading_account_details) + "\n" + getString(R.string.try_again);
        // Yes retries the request with a fresh progress dialog; no closes the home screen.
        DialogHelper.showYesNoDialog(this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadAccountDetails();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Called by GCMMessageHandler after it stored the pushed text under "last_message_cache".
     */
    public void onNewMessage() {
        // Empty when nothing was stored, in which case the dialog shows no text.
        String message = AppUtils.getString(this, "last_message_cache", "");
        new MessageDialog(this).setTitleText(R.string.new_message).setMessageText(message)
                .setButtonText(R.string.ok).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_driver_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item opens its screen and reports the event as consumed; any other id goes to
        // the base class.
        switch (item.getItemId()) {
            case R.id.action_today_profit:
                startActivity(new Intent(this, DriverTodayProfitActivity.class));
                return true;
            case R.id.action_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                return true;
            case R.id.action_messages:
                startActivity(new Intent(this, MessageCenterActivity.class));
                return true;
            case R.id.action_create_message:
                startActivity(new Intent(this, CreateMessageActivity.class));
                return true;
            case R.id.action_statements:
                startActivity(new Intent(this, DriverStatementsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing while a request is in flight is dismissed so it does not outlive
        // the window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // A newer home screen may already have taken the slot.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
