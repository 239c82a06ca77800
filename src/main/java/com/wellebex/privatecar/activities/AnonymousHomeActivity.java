/*
 * Landing screen for signed-out users: a radio toggle chooses customer or driver, and the sign-in
 * and sign-up buttons open the matching screen for that choice. The one-lift button calls customer
 * service and is visible only for customers. Actions that need a runtime permission first ask for
 * it, using request code 1 for CALL_PHONE and 2 for WRITE_EXTERNAL_STORAGE.
 * onRequestPermissionsResult maps those codes back to the action that was waiting for that
 * permission.
 */
package com.wellebex.privatecar.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.PermissionUtils;
import com.wellebex.privatecar.utils.TouchHighlightListener;

public class AnonymousHomeActivity extends BaseActivity {

    /**
     * The current role choice, read by onClick; it starts as CUSTOMER until the toggle reports a
     * change.
     */
    PersonType personType = PersonType.CUSTOMER;
    private Button oneLiftButton;
    private Button signInButton;
    private Button signUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_home);

        // Init
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_toggle_person);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_customer:
                        personType = PersonType.CUSTOMER;
                        // Only customers get the one-lift button; switching to driver hides it and
                        // removes it from the layout.
                        oneLiftButton.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_driver:
                        personType = PersonType.DRIVER;
                        oneLiftButton.setVisibility(View.GONE);
                        break;
                }
            }
        });

        oneLiftButton = (Button) findViewById(R.id.btn_one_lift);
        signInButton = (Button) findViewById(R.id.btn_sign_in);
        signUpButton = (Button) findViewById(R.id.btn_sign_up);

        // Set touch event
        oneLiftButton.setOnTouchListener(new TouchHighlightListener(this, R.drawable.onelift_btn_bg));
        signInButton.setOnTouchListener(new TouchHighlightListener(this, R.drawable.yellowish_start_rounded_corners_shape));
        signUpButton.setOnTouchListener(new TouchHighlightListener(this, R.drawable.petroleum_end_rounded_corners_shape));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_one_lift:
                // The one-lift action is a phone call. If no customer service number is
                // configured, the tap does nothing. The else below belongs to the permission
                // check, not to this null check.
                if (CacheHelper.getConfigValue(getApplicationContext(), "CustomerServiceNumber") != null)
                    if (PermissionUtils.hasPermission(this, Manifest.permission.CALL_PHONE))
                        CacheHelper.callCustomerService(this);
                    else
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                1);
                break;
            case R.id.btn_sign_in:
                switch (personType) {
                    case CUSTOMER:
                        startActivity(new Intent(getApplicationContext(), CustomerSignInActivity.class));
                        break;
                    case DRIVER:
                        startActivity(new Intent(getApplicationContext(), DriverSigninActivity.class));
                        break;
                }
                break;
            case R.id.btn_sign_up:
                switch (personType) {
                    case CUSTOMER:
                        startActivity(new Intent(getApplicationContext(), CustomerSignupActivity.class));
                        break;
                    case DRIVER:
                        // Driver sign-up needs storage access before its screen opens. Request
                        // code 2 resumes this step after the user grants it.
                        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            startActivity(new Intent(getApplicationContext(), DriverSignupActivity.class));
                        else
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only code 1 tells the user about a denial; a denial under code 2 just leaves the
                // user on this screen.
                if (PermissionUtils.verifyPermissions(grantResults))
                    CacheHelper.callCustomerService(this);
                else
                    AppUtils.showShortToast(this, R.string.we_need_call_permission_to_call_customer_service);
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults))
                    startActivity(new Intent(getApplicationContext(), DriverSignupActivity.class));
                break;
            default:
                // Codes this screen did not issue are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private enum PersonType {
        CUSTOMER, DRIVER
    }
}
