/*
 * Offers a single action, calling the driver service. The tap goes ahead only when a service
 * number is in the cached configs. The call runs straight away if CALL_PHONE is held, else after
 * the permission request returns granted.
 */
package com.wellebex.privatecar.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.PermissionUtils;

/**
 * Drivers register through the driver service, so this screen only offers to call it.
 */
public class DriverSignupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_signup);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call_driver_service:
                // With no cached DriverServiceNumber the tap does nothing, not even a toast.
                if (CacheHelper.getConfigValue(getApplicationContext(), "DriverServiceNumber") != null)
                    if (PermissionUtils.hasPermission(this, Manifest.permission.CALL_PHONE))
                        CacheHelper.callDriverService(this);
                    else
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                1);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the CALL_PHONE request above; a refusal shows a toast and no call is
        // made.
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults))
                    CacheHelper.callDriverService(this);
                else
                    AppUtils.showShortToast(this, R.string.we_need_call_permission_to_call_driver_service);
                break;
            default:
                // Other codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
