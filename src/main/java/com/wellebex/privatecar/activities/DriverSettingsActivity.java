/*
 * Shows the settings buttons: one opens a language picker, the other the password screen. Picking
 * a new language stores it and recreates this activity; picking the current one only closes the
 * dialog.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.dialogs.LanguageDialog;
import com.wellebex.privatecar.models.enums.Language;
import com.wellebex.privatecar.utils.AppUtils;

/**
 * Driver settings: the app language and the password.
 */
public class DriverSettingsActivity extends BaseActivity {
    /**
     * Held in a field so the listener, created before the dialog exists, can dismiss it.
     */
    private LanguageDialog languageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_settings);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_language:
                showLanguageDialog();
                break;
            case R.id.btn_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

    private void showLanguageDialog() {
        languageDialog = new LanguageDialog(this, new LanguageDialog.LanguageListener() {
            @Override
            public void onLanguageSelected(Language language) {
                // The dialog never closes itself.
                languageDialog.dismiss();
                // The selected value is compared with the current code from AppUtils, so choosing
                // the active language neither stores it nor recreates.
                if (!language.getValue().equals(AppUtils.getLanguageCode())) {
                    AppUtils.setLanguage(getApplicationContext(), language.getValue());
                    // Recreating reloads the texts in the chosen language.
                    recreate();
                }
            }
        });
        languageDialog.show();
    }
}
