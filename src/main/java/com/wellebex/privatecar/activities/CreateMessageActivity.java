/*
 * Screen for writing and sending a message with the signed-in user's access token. A click on the
 * send button checks that the body is not empty, shows a progress dialog and sends the trimmed
 * text. The result arrives through one of the two put callbacks, which both dismiss that dialog. A
 * success toasts and leaves the screen; a failure leaves the text in place for another try.
 */
package com.wellebex.privatecar.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.models.responses.GeneralResponse;

public class CreateMessageActivity extends BaseActivity implements View.OnClickListener, KeyValueWriter<GeneralResponse> {
    /**
     * Set just before each send and dismissed by whichever put callback runs.
     */
    private ProgressDialog sendProgressDialog;
    private EditText messageBody;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);

        messageBody = (EditText) findViewById(R.id.et_message_body);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this screen then handles only the send button.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_send:
                // Check message body
                if (AppUtils.isTextEmpty(messageBody)) {
                    AppUtils.showLongToast(getApplicationContext(), R.string.please_enter_message_body);
                    return;
                }

                sendProgressDialog = DialogHelper.showProgressDialog(this, R.string.sending_message, true);

                // Hide keyboard
                AppUtils.hideKeyboard(messageBody);

                // Send request
                ApiService.sendMessage(this, this, CacheHelper.getUser(this).getAccessToken(),
                        AppUtils.getTrimmedText(messageBody));
                break;
        }
    }

    @Override
    public void put(GeneralResponse response, String tag) {
        sendProgressDialog.dismiss();

        if (response.isSuccess()) {
            AppUtils.showLongToast(this, R.string.message_sent);
            // Goes back like the back key, returning to the previous screen.
            onBackPressed();
        } else AppUtils.showLongToast(this, R.string.failed_sending_message);
    }

    @Override
    public void put(String error, String tag) {
        sendProgressDialog.dismiss();
        // Unlike a failed response, a transport error shows its own error text to the user and
        // also logs it.
        AppUtils.showLongToast(this, error);
        AppUtils.logError(error);
    }
}
