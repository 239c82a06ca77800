/*
 * Registers a customer in two steps on one screen. signUp validates the form and then takes one of
 * two paths. A plain registration posts the fields with a password, and its GeneralResponse comes
 * back to this activity's put. The Facebook path logs in first and posts a social registration;
 * its token answer passes through facebookWriter into verifyWriter. After a plain registration the
 * form is swapped for the code field, and verify sends the e-mail and code; verifyWriter caches
 * the user and opens the home on a token. All three writers share progressDialog, and every
 * failure ends in put(String, String).
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.login.FacebookLogin;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.adapters.CountryAdapter;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.UserType;
import com.wellebex.privatecar.models.responses.AccessTokenResponse;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.CountryData;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.GcmUtils;
import com.wellebex.privatecar.utils.KeyValueWriter;

/**
 * Customer registration. The backend e-mails a code after registering; verifying it signs the
 * customer in and opens the customer home.
 */
public class CustomerSignupActivity extends BaseActivity implements KeyValueWriter<GeneralResponse> {

    /**
     * put(GeneralResponse) hides the first container and shows the second once registration
     * succeeds; both live in the same layout.
     */
    private View registerLayout;
    private View verifyLayout;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private Spinner countrySpinner;
    private EditText mobileInput;
    private EditText codeInput;

    /**
     * Handles the token answer for both code verification and social sign-up. An empty token keeps
     * the user on this screen with the server's validation text, or with the invalid-code text
     * when there is none.
     */
    private KeyValueWriter<AccessTokenResponse> verifyWriter = new KeyValueWriter<AccessTokenResponse>() {
        @Override
        public void put(AccessTokenResponse response, String tag) {
            progressDialog.dismiss();
            if (response.getAccessToken() == null || response.getAccessToken().isEmpty()) {
                if (response.getValidation().isEmpty())
                    AppUtils.showLongToast(CustomerSignupActivity.this, R.string.customer_invalid_verification_code);
                else AppUtils.showLongToast(CustomerSignupActivity.this, response.getValidation());
            } else {
                User user = new User();
                user.setType(UserType.CUSTOMER);
                // E-mail and password are read from the form at callback time. The e-mail field
                // keeps its text while its container is hidden, so it still holds the registered
                // address.
                user.setUserName(AppUtils.getTrimmedText(emailInput));
                user.setPassword(AppUtils.getTrimmedText(passwordInput));
                user.setAccessToken(response.getAccessToken());
                // expiresIn is taken as seconds: 7200 gives now plus 7,200,000 ms.
                user.setExpiryTimestamp(System.currentTimeMillis() + (response.getExpiresIn() * 1000));
                CacheHelper.saveUser(CustomerSignupActivity.this, user);
                // The home sends this device's token for the new user.
                GcmUtils.setGcmTokenChanged(CustomerSignupActivity.this, true);

                Intent intent = new Intent(CustomerSignupActivity.this, CustomerHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }

        @Override
        public void put(String error, String tag) {
            // Delegates to the activity's failure handler, so the dialog is dismissed and the
            // error is shown and logged the same way on every path.
            CustomerSignupActivity.this.put(error, tag);
        }
    };

    // Social sign-up answers with an access token, as verifying the e-mailed code does.
    private KeyValueWriter<Object> facebookWriter = new KeyValueWriter<Object>() {
        @Override
        public void put(Object response, String tag) {
            // The cast requires registerSocialCustomer to deliver an AccessTokenResponse, which is
            // then handled exactly like a verification answer.
            verifyWriter.put((AccessTokenResponse) response, tag);
        }

        @Override
        public void put(String error, String tag) {
            CustomerSignupActivity.this.put(error, tag);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_signup);

        registerLayout = findViewById(R.id.layout_register);
        verifyLayout = findViewById(R.id.layout_verify);
        firstNameInput = (EditText) findViewById(R.id.et_first_name);
        lastNameInput = (EditText) findViewById(R.id.et_last_name);
        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_password);
        countrySpinner = (Spinner) findViewById(R.id.sp_country);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        codeInput = (EditText) findViewById(R.id.et_code);

        // signUp maps the selected spinner position through CountryData.getCode, so this adapter
        // must list countries in the same order as CountryData.
        countrySpinner.setAdapter(new CountryAdapter(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons share signUp, and the flag chooses the Facebook path.
            case R.id.btn_sign_up:
            case R.id.btn_facebook_sign_up:
                signUp(view.getId() == R.id.btn_facebook_sign_up);
                break;

            case R.id.btn_verify:
                verify();
                break;

            default:
                break;
        }
    }

    /**
     * Facebook sign-up needs no password: the login's id and token go with the form's other fields.
     */
    private void signUp(boolean facebook) {
        // For Facebook, the password slot holds the mobile field instead, so no password is
        // required there and the mobile is checked twice. The loop returns at the first empty
        // field, marking only that one.
        EditText[] fields = {firstNameInput, lastNameInput, emailInput, facebook ? mobileInput : passwordInput, mobileInput};
        for (EditText field : fields) {
            if (AppUtils.isTextEmpty(field)) {
                field.setError(getString(R.string.required));
                return;
            }
        }
        // The e-mail format is checked only after every field is filled.
        if (!AppUtils.isValidEmail(AppUtils.getTrimmedText(emailInput))) {
            emailInput.setError(getString(R.string.not_valid_email));
            return;
        }

        AppUtils.hideKeyboard(mobileInput);
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
            return;
        }

        // The code for the selected position is put directly before the trimmed number with no
        // separator, e.g. getCode(3) followed by 5551234.
        final String mobile = new CountryData().getCode(countrySpinner.getSelectedItemPosition()) + AppUtils.getTrimmedText(mobileInput);
        if (facebook) {
            // The progress dialog is created only inside onLogin, so nothing is shown while the
            // Facebook login runs. If onLogin is never called, no registration is sent.
            FacebookLogin.logIn(new FacebookLogin.Callback() {
                @Override
                public void onLogin(String id, String token) {
                    progressDialog = DialogHelper.showProgressDialog(CustomerSignupActivity.this, R.string.loading_please_wait);
                    // Instead of a password, this call sends the provider name plus the id and
                    // token from the login.
                    ApiService.registerSocialCustomer(CustomerSignupActivity.this, facebookWriter, AppUtils.getTrimmedText(firstNameInput),
                            AppUtils.getTrimmedText(lastNameInput), AppUtils.getTrimmedText(emailInput), mobile, "facebook", id, token);
                }
            });
            // Returning here keeps the plain registration below from also being sent.
            return;
        }
        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        ApiService.registerCustomer(this, this, AppUtils.getTrimmedText(firstNameInput),
                AppUtils.getTrimmedText(lastNameInput), AppUtils.getTrimmedText(emailInput),
                AppUtils.getTrimmedText(passwordInput), mobile);
    }

    private void verify() {
        // Only emptiness is checked; the code's format is left to the server.
        if (AppUtils.isTextEmpty(codeInput)) {
            codeInput.setError(getString(R.string.required));
            return;
        }

        AppUtils.hideKeyboard(codeInput);
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
            return;
        }

        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        // Answers go to verifyWriter, not to this activity's put, which only handles the
        // registration reply.
        ApiService.verifyUser(this, verifyWriter, AppUtils.getTrimmedText(emailInput), AppUtils.getTrimmedText(codeInput));
    }

    /**
     * After registering, the form gives way to the field for the e-mailed code.
     */
    @Override
    public void put(GeneralResponse response, String tag) {
        progressDialog.dismiss();
        // On failure the registration form stays visible and the server's validation message is
        // shown.
        if (response.isSuccess()) {
            registerLayout.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.VISIBLE);
            AppUtils.showLongToast(this, R.string.customer_verification_code_sent);
        } else {
            AppUtils.showLongToast(this, response.getValidation());
        }
    }

    @Override
    public void put(String error, String tag) {
        // This is the shared failure path for all three writers. It expects progressDialog to have
        // been shown before the request.
        progressDialog.dismiss();
        AppUtils.showLongToast(this, error);
        Log.e("private_car", "" + error);
    }
}
