/*
 * Collects a car's licence number, brand, model and type and sends them with the cached driver's
 * token through DriverApi.addCar. The activity itself receives the reply. Success shows a
 * confirmation and finishes, a refusal shows the server's validation text, and a failed request
 * shows a generic connection error. The progress dialog inherited from BaseActivity is shown
 * before the call and dismissed in either callback.
 */
package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.models.enums.CarType;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

/**
 * Sends a new car (licence, brand, model, type) to the backend and closes on success.
 */
public class DriverAddCarActivity extends BaseActivity implements KeyValueWriter<GeneralResponse> {
    private EditText licenseNoInput;
    private EditText brandInput;
    private EditText modelInput;
    private Spinner carTypeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_add_car);

        licenseNoInput = (EditText) findViewById(R.id.et_license_no);
        brandInput = (EditText) findViewById(R.id.et_brand);
        modelInput = (EditText) findViewById(R.id.et_model);
        carTypeSpinner = (Spinner) findViewById(R.id.sp_car_type);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled; other clicks are ignored.
        switch (v.getId()) {
            case R.id.btn_add_car:
                addCar();
                break;
        }
    }

    private void addCar() {
        String licenseNo = AppUtils.getTrimmedText(licenseNoInput);
        String brand = AppUtils.getTrimmedText(brandInput);
        String model = AppUtils.getTrimmedText(modelInput);

        // Fields are checked in form order and only the first empty one is flagged. The keyboard
        // stays open until all three are filled.
        if (licenseNo.isEmpty()) {
            licenseNoInput.setError(getString(R.string.required));
        } else if (brand.isEmpty()) {
            brandInput.setError(getString(R.string.required));
        } else if (model.isEmpty()) {
            modelInput.setError(getString(R.string.required));
        } else {
            AppUtils.hideKeyboard(modelInput);
            // When offline, nothing is sent and no dialog is shown.
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showShortToast(this, R.string.no_internet_connection);
                return;
            }
            // R.array.car_types lists economy first; every other entry is business.
            CarType carType = carTypeSpinner.getSelectedItemPosition() == 0 ? CarType.ECONOMY : CarType.BUSINESS;
            progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
            DriverApi.addCar(this, this, CacheHelper.getUser(this).getAccessToken(),
                    licenseNo, brand, model, carType.getValue());
        }
    }

    @Override
    public void put(GeneralResponse response, String tag) {
        progressDialog.dismiss();
        if (response.isSuccess()) {
            AppUtils.showLongToast(this, R.string.car_added_successfully);
            finish();
        } else {
            // A refused car keeps the form filled so the driver can correct it and try again.
            AppUtils.showLongToast(this, response.getValidation());
        }
    }

    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        // The error text passed to the callback is dropped, so every failure reads as a connection
        // error.
        AppUtils.showLongToast(this, R.string.connection_error);
    }
}
