/*
 * Collects an email address and sends a password reset request through ApiService.forgotPassword.
 * The keyboard's Done action and the send button both call submitEmail, which validates the field,
 * hides the keyboard and checks the network before opening a progress dialog. Both put overloads
 * dismiss that dialog. A successful reply closes the screen; an unsuccessful reply or a connection
 * error keeps it open for another try.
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
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.models.responses.GeneralResponse;

/**
 * Captures data from user so that we can send a password reset request to his E-Mail.
 */
public class ForgotPasswordActivity extends BaseActivity implements KeyValueWriter<GeneralResponse> {

    private EditText emailField;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailField = (EditText) findViewById(R.id.et_email);

        sendButton = (Button) findViewById(R.id.btn_send);

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returns true only for Done, so other editor actions keep their default handling.
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    submitEmail();
                    handled = true;

                }
                return handled;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
    }


    private void submitEmail() {

        // Emptiness is checked before format; either error is shown on the field and nothing is
        // sent.
        if (AppUtils.isTextEmpty(emailField)) {
            emailField.setError(getString(R.string.enter_your_email_address));
        } else if (!AppUtils.isValidEmail(AppUtils.getTrimmedText(emailField))) {
            emailField.setError(getString(R.string.not_valid_email));
        } else {

            AppUtils.hideKeyboard(emailField);

            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showShortToast(this, R.string.no_internet_connection);
            } else {

                progressDialog = DialogHelper.showProgressDialog(ForgotPasswordActivity.this, R.string.loading_please_wait);

                // Sends the same trimmed text that passed the format check.
                ApiService.forgotPassword(this, this, AppUtils.getTrimmedText(emailField));
            }

        }


    }


    @Override
    public void put(GeneralResponse generalResponse, String tag) {

        progressDialog.dismiss();

        // An unsuccessful reply keeps the screen open and asks for the email used at registration.
        if (generalResponse.isSuccess()) {
            AppUtils.showLongToast(this, R.string.please_check_your_inbox_and_follow_instructions);
            finish();
        } else {
            AppUtils.showLongToast(this, R.string.please_enter_your_email_used_in_registration);
        }
    }

    @Override
    public void put(String error, String tag) {
        // The error text is ignored; every failure shows the same toast.
        progressDialog.dismiss();
        AppUtils.showLongToast(ForgotPasswordActivity.this, R.string.connection_error);
    }
}
