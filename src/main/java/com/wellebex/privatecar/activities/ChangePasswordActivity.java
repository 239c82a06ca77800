/*
 * Lets a signed-in user change their password. Both the save button and the keyboard's done action
 * on the confirm field call submit. submit validates the input locally against the cached user
 * and, if the checks pass, sends the change request with the user's access token. The two put
 * callbacks take the async result. Only a successful response updates the cached user and closes
 * the screen.
 */
package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.responses.GeneralResponse;

public class ChangePasswordActivity extends BaseActivity implements KeyValueWriter<GeneralResponse> {
    private User user;
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText rePasswordField;
    private Button saveButton;
    /**
     * Kept as a field because the success callback needs the submitted value after the request
     * returns, to update the cached user.
     */
    private String newPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Init
        user = CacheHelper.getUser(this);
        currentPasswordField = (EditText) findViewById(R.id.et_current_password);
        newPasswordField = (EditText) findViewById(R.id.et_new_password);
        rePasswordField = (EditText) findViewById(R.id.et_re_password);
        saveButton = (Button) findViewById(R.id.btn_save);

        // Listen to events
        rePasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    handled = true;
                }
                return handled;
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. All three inputs are trimmed first. The current password must match the cached one.
     * The new one must be 3 to 32 characters inclusive: "ab" is rejected and "abc" passes. The
     * confirmation must then equal it exactly.
     */
    private void submit() {
        // Get data
        String currentPassword = currentPasswordField.getText().toString().trim();
        newPassword = newPasswordField.getText().toString().trim();
        String rePassword = rePasswordField.getText().toString().trim();

        // Validate
        if (currentPassword.isEmpty())
            currentPasswordField.setError(getString(R.string.enter_your_current_password));
        else if (!currentPassword.equals(user.getPassword()))
            currentPasswordField.setError(getString(R.string.your_current_password_isnt_correct));
        else if (newPassword.isEmpty())
            newPasswordField.setError(getString(R.string.enter_the_new_password));
        else if (!(newPassword.length() >= 3 && newPassword.length() <= 32))
            newPasswordField.setError(getString(R.string.password_length_error));
        else if (!newPassword.equals(rePassword))
            rePasswordField.setError(getString(R.string.passwords_doesnt_match));
        else {
            AppUtils.hideKeyboard(rePasswordField);

            // Check if there is an internet connection
            if (!AppUtils.isNetworkAvailable(this))
                AppUtils.showShortToast(this, R.string.no_internet_connection);
            else {
                // Send request
                progressDialog = DialogHelper.showProgressDialog(this, R.string.changing_password_please_wait);
                ApiService.changePassword(this, this, user.getAccessToken(),
                        currentPassword, newPassword);
            }
        }
    }

    @Override
    public void put(GeneralResponse response, String tag) {
        progressDialog.dismiss();
        if (response.isSuccess()) {
            // The cached user gets the new password only after the server accepts it, so the next
            // change is checked against it.
            user.setPassword(newPassword);
            CacheHelper.saveUser(this, user);
            AppUtils.showLongToast(this, R.string.your_password_changed_successfully);
            finish();
        } else
            AppUtils.showLongToast(this, R.string.error_while_changing_your_password);
    }

    @Override
    public void put(String error, String tag) {
        progressDialog.dismiss();
        AppUtils.showLongToast(this, R.string.connection_error);
    }
}
