/*
 * Signs a driver in by trading a username and password for an access token. onCreate restores the
 * last successful username and makes the keyboard's Done key submit, while onClick routes the
 * sign-in and forgot-password buttons. attemptSignIn validates the fields and network, shows a
 * progress dialog, then asks ApiService for a token with this activity as the callback writer. One
 * of the two put overloads then gets the outcome, and both dismiss the shared progressDialog, so
 * they rely on attemptSignIn having created it first.
 */
package com.wellebex.privatecar.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.GcmUtils;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.UserType;
import com.wellebex.privatecar.models.responses.AccessTokenResponse;

public class DriverSigninActivity extends BaseActivity implements View.OnClickListener, KeyValueWriter<Object> {

    private EditText usernameInput;
    private EditText passwordInput;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_signin);

        usernameInput = findViewById(R.id.et_username);
        // Falls back to an empty field when nothing is cached; the cache key is written only after
        // a token is received in put.
        usernameInput.setText(AppUtils.getString(getApplicationContext(), "driver_username_cache", ""));

        passwordInput = findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Done action so the keyboard's default handling is
                // skipped; any other action returns false and is left to the system.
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
        switch (view.getId()) {
            case R.id.btn_sign_in:
                attemptSignIn();
                break;

            case R.id.btn_forgot_password:
                gotoForgotPasswordScreen();
                break;

            default:
                break;
        }
    }

    private void attemptSignIn() {
        // Trimming makes whitespace-only input count as empty, so it gets the required error
        // instead of being sent.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // Only the first empty field is flagged; the password error can appear only once a
        // username is present.
        if (username.isEmpty()) {
            usernameInput.setError(getString(R.string.required));
        } else if (password.isEmpty()) {
            passwordInput.setError(getString(R.string.required));
        } else {
            AppUtils.hideKeyboard(usernameInput);
            // Checked before the dialog is created, so no dialog is left showing when there is no
            // connection.
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showShortToast(this, R.string.no_internet_connection);
                return;
            }
            progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
            // The activity is passed both as the context and as the KeyValueWriter that receives
            // the response or the error string.
            ApiService.requestAccessToken(this, this, username, password, UserType.DRIVER.getValue());
        }
    }

    @Override
    public void put(Object response, String tag) {
        progressDialog.dismiss();
        // A null response skips the token checks and shows the generic unexpected-error toast.
        AccessTokenResponse accessTokenResponse = (AccessTokenResponse) response;
        if (accessTokenResponse != null) {
            // A response with a null or empty token is a failure even though the request itself
            // succeeded.
            if (accessTokenResponse.getAccessToken() == null || accessTokenResponse.getAccessToken().isEmpty()) {
                String error = "";
                if (accessTokenResponse.getValidation().size() == 0) {
                    error = getString(R.string.invalid_credentials);
                } else {
                    // Joins the validation messages with newlines, so ["a", "b"] gives "a\nb"; an
                    // empty list shows invalid_credentials instead.
                    for (int i = 0; i < accessTokenResponse.getValidation().size(); i++) {
                        if (i != 0) {
                            error = error + "\n";
                        }
                        error = error + accessTokenResponse.getValidation().get(i);
                    }
                }
                AppUtils.showLongToast(this, error);
            } else {

                User currentUser = new User();
                currentUser.setType(UserType.DRIVER);
                // Reads the fields again, trimmed the same way as in attemptSignIn, so it is the
                // text present when the response arrives.
                currentUser.setUserName(AppUtils.getTrimmedText(usernameInput));
                AppUtils.putString(getApplicationContext(), "driver_username_cache", AppUtils.getTrimmedText(usernameInput));
                currentUser.setPassword(AppUtils.getTrimmedText(passwordInput));
                currentUser.setAccessToken(accessTokenResponse.getAccessToken());
                // expiresIn is taken as seconds: 3600 adds 3,600,000 ms to the current time.
                currentUser.setExpiryTimestamp(System.currentTimeMillis() + (accessTokenResponse.getExpiresIn() * 1000));

                // The user is saved before the flag is set and the home screen is launched.
                CacheHelper.saveUser(this, currentUser);
                // The home sends this device's token for the new user.
                GcmUtils.setGcmTokenChanged(this, true);

                Intent intent = new Intent(this, DriverHomeActivity.class);
                // Clearing the task leaves the home screen as the only activity, so Back cannot
                // return to sign-in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            AppUtils.showLongToast(this, R.string.unexpected_error_try_again);
        }
    }

    private void gotoForgotPasswordScreen() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void put(String error, String tag) {
        // Failed requests also close the dialog, then show and log the message.
        progressDialog.dismiss();
        AppUtils.showLongToast(this, error);
        Log.e("private_car", error);
    }
}
