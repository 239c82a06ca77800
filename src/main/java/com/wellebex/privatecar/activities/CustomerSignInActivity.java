/*
 * Signs a customer in with e-mail and password. attemptSignIn can be reached from the sign-in
 * button or from the keyboard's Done action on the password field. It validates the input, checks
 * the network, shows the shared progressDialog and asks ApiService for a customer access token.
 * The answer comes back through one of the two put callbacks, and each of them dismisses that
 * dialog. On a token, the typed credentials are cached with an expiry, a flag is raised so the
 * device token is resent, and the customer home replaces the whole task.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.UserType;
import com.wellebex.privatecar.models.responses.AccessTokenResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.GcmUtils;
import com.wellebex.privatecar.utils.KeyValueWriter;

/**
 * Customer sign in with e-mail and password; on success the customer home opens in a new task.
 */
public class CustomerSignInActivity extends BaseActivity implements KeyValueWriter<Object> {

    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_sign_in);

        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done starts sign-in; returning false for every other action lets the
                // keyboard handle it as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the two layout buttons are handled; any other id falls through and is ignored.
        switch (view.getId()) {
            case R.id.btn_sign_in:
                attemptSignIn();
                break;

            case R.id.btn_forgot_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;

            default:
                break;
        }
    }

    private void attemptSignIn() {
        String email = AppUtils.getTrimmedText(emailInput);
        String password = AppUtils.getTrimmedText(passwordInput);

        // Fields are checked in order and only the first empty one gets an error, so an empty
        // e-mail hides a missing password until the next try.
        if (email.isEmpty()) {
            emailInput.setError(getString(R.string.required));
        } else if (password.isEmpty()) {
            passwordInput.setError(getString(R.string.required));
        } else {
            AppUtils.hideKeyboard(emailInput);
            // The network check runs before the dialog is created, so going offline never leaves a
            // progress dialog on screen.
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showShortToast(this, R.string.no_internet_connection);
                return;
            }
            progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
            ApiService.requestAccessToken(this, this, email, password, UserType.CUSTOMER.getValue());
        }
    }

    /**
     * This is the success callback for the token request. The value is cast to
     * AccessTokenResponse, so requestAccessToken must deliver that type or null.
     */
    @Override
    public void put(Object value, String tag) {
        progressDialog.dismiss();
        AccessTokenResponse response = (AccessTokenResponse) value;
        if (response == null) {
            AppUtils.showLongToast(this, R.string.unexpected_error_try_again);
        } else if (response.getAccessToken() == null || response.getAccessToken().isEmpty()) {
            // An empty token means the login was refused: the server's validation text is shown
            // when present, otherwise the generic invalid-credentials text.
            if (response.getValidation().isEmpty())
                AppUtils.showLongToast(this, R.string.invalid_credentials);
            else AppUtils.showLongToast(this, response.getValidation());
        } else {
            User user = new User();
            user.setType(UserType.CUSTOMER);
            // The credentials are read from the fields again at callback time, so the cache gets
            // whatever the fields hold when the answer arrives.
            user.setUserName(AppUtils.getTrimmedText(emailInput));
            user.setPassword(AppUtils.getTrimmedText(passwordInput));
            user.setAccessToken(response.getAccessToken());
            // expiresIn is taken as seconds and turned into an absolute time: 3600 gives now plus
            // 3,600,000 ms.
            user.setExpiryTimestamp(System.currentTimeMillis() + (response.getExpiresIn() * 1000));
            CacheHelper.saveUser(this, user);
            // The home sends this device's token for the new user.
            GcmUtils.setGcmTokenChanged(this, true);

            Intent intent = new Intent(this, CustomerHomeActivity.class);
            // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so back from
            // home does not return to sign-in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * This is the failure callback. The concatenation turns a null message into the text "null"
     * for the log call.
     */
    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        AppUtils.showLongToast(this, error);
        Log.e("private_car", "" + error);
    }
}
