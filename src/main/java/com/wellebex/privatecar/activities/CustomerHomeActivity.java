package com.wellebex.privatecar.activities;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.fragments.BookRideFragment;
import com.wellebex.privatecar.fragments.CustomerPricesFragment;
import com.wellebex.privatecar.fragments.MyRidesFragment;
import com.wellebex.privatecar.models.entities.CustomerAccountDetails;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.GcmUtils;
import com.wellebex.privatecar.utils.PermissionUtils;

/**
 * The customer's home: the account header over one of book a ride, my rides and prices, and a
 * menu for the other customer screens.
 */
public class CustomerHomeActivity extends BaseActivity {

    // Lets the push handler reach the open home screen; cleared in onDestroy.
    public static CustomerHomeActivity instance = null;

    private TextView nameText;
    private TextView creditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_home);

        instance = this;

        nameText = (TextView) findViewById(R.id.tv_name);
        creditText = (TextView) findViewById(R.id.tv_credit);

        GcmUtils.sendGcmTokenIfChanged(this);

        // The book-ride map centres on the phone's fix, which needs the location permission.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        if (savedInstanceState == null) {
            showFragment(new BookRideFragment(), BookRideFragment.TAG);
        }

        // A tapped message notification opens the messages screen over the home.
        if ("key_navigation_message_center".equals(getIntent().getStringExtra("key_home_navigation"))) {
            startActivity(new Intent(this, MessageCenterActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_book_ride:
                showFragment(new BookRideFragment(), BookRideFragment.TAG);
                break;
            case R.id.btn_my_rides:
                showFragment(new MyRidesFragment(), MyRidesFragment.TAG);
                break;
            case R.id.btn_prices:
                showFragment(new CustomerPricesFragment(), CustomerPricesFragment.TAG);
                break;
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        getFragmentManager().beginTransaction()
                .replace(R.id.layout_container, fragment, tag)
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment bookRide = getFragmentManager().findFragmentByTag(BookRideFragment.TAG);
        // Once granted, the book-ride map looks the fix up again.
        if (requestCode == 1 && PermissionUtils.verifyPermissions(grantResults) && bookRide != null)
            ((BookRideFragment) bookRide).onConnected(null);
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the name and credit in the header and keeps the details with the cached user.
     */
    public void updateAccountDetails(CustomerAccountDetails accountDetails) {
        nameText.setText(accountDetails.getFullname());
        creditText.setText(String.format(getString(R.string.customer_credit), accountDetails.getCredit(), getString(R.string.currency)));

        User user = CacheHelper.getUser(this);
        if (user != null) {
            user.setCustomerAccountDetails(accountDetails);
            CacheHelper.saveUser(this, user);
        }
    }

    public void onNewMessage() {
        AppUtils.showLongToast(this, R.string.customer_new_message_received);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customer_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_invite_friends:
                startActivity(new Intent(this, InviteFriendsActivity.class));
                return true;
            case R.id.menu_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                return true;
            case R.id.menu_messages:
                startActivity(new Intent(this, MessageCenterActivity.class));
                return true;
            case R.id.menu_create_message:
                startActivity(new Intent(this, CreateMessageActivity.class));
                return true;
            case R.id.menu_offers:
                startActivity(new Intent(this, OffersActivity.class));
                return true;
            case R.id.menu_add_credit_card:
                startActivity(new Intent(this, CustomerAddCreditCardActivity.class));
                return true;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutPrivateActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
