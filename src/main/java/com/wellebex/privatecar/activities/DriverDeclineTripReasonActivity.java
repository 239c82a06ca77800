/*
 * Both requests use this activity as a raw KeyValueWriter, so put(Object) tells the answers apart
 * by type. An OptionsResponse rebuilds the radio buttons, and a GeneralResponse settles the
 * decline. options stays null until the first list arrives, and declineTrip relies on that and on
 * each radio id being a list index. Failures are split by request tag, so only a failed options
 * load offers a retry.
 */
package com.wellebex.privatecar.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.models.entities.Option;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.OptionType;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.models.responses.OptionsResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the driver pick why a trip request ("trip_id") is declined, sends it, then closes this
 * screen and the request screen. Both requests report back through the two put callbacks.
 */
public class DriverDeclineTripReasonActivity extends BaseActivity implements KeyValueWriter {
    private RadioGroup reasonsGroup;
    /**
     * Null until the options request answers; after that it always holds a list, possibly empty.
     */
    private List<Option> options;
    private User user;
    private int tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_decline_trip_reason);

        // A missing extra gives 0, and that 0 is still sent as the trip id.
        tripId = getIntent().getIntExtra("trip_id", 0);
        // The cached user is read once here, and its token serves both the options and the decline
        // request.
        user = CacheHelper.getUser(this);

        reasonsGroup = (RadioGroup) findViewById(R.id.rg_decline_reasons);

        loadOptions();
    }

    private void loadOptions() {
        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        // Also called from the retry dialog; each call shows a fresh progress dialog.
        ApiService.getOptions(this, this, user.getAccessToken(), OptionType.DRIVER_DECLINE.getValue());
    }

    private void showOptions() {
        String languageCode = AppUtils.getLanguageCode();
        // Clears earlier buttons so a reload after a retry does not duplicate them.
        reasonsGroup.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            RadioButton radioButton = new RadioButton(this);
            // The id doubles as the index into options.
            radioButton.setId(i);
            // The English name is shown only when the app language is English; any other language
            // gets the Arabic name.
            radioButton.setText(languageCode.equals(Locale.ENGLISH.getLanguage()) ? option.getName() : option.getNameAr());
            reasonsGroup.addView(radioButton);
        }
        // The first reason is selected by default. With no options, nothing is checked and
        // declineTrip asks for a reason.
        if (options.size() > 0)
            reasonsGroup.check(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_decline_trip:
                declineTrip();
                break;
            default:
                // Clicks other than the decline button go to BaseActivity's handling.
                super.onClick(v);
        }
    }

    private void declineTrip() {
        int checkedId = reasonsGroup.getCheckedRadioButtonId();
        // This check covers a list not yet loaded, no selection (-1) and an id outside the list;
        // with three options, only ids 0 to 2 pass.
        if (options == null || checkedId < 0 || checkedId >= options.size()) {
            AppUtils.showShortToast(this, R.string.please_select_a_reason);
            return;
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showShortToast(this, R.string.no_internet_connection);
            return;
        }
        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        // Both ids are sent as decimal strings, e.g. trip 42 becomes "42".
        DriverApi.declineTrip(this, this, user.getAccessToken(), tripId + "",
                options.get(checkedId).getId() + "");
    }

    @Override
    public void put(Object response, String tag) {
        progressDialog.dismiss();
        // Answers are told apart by type because both requests share this writer.
        if (response instanceof OptionsResponse) {
            OptionsResponse optionsResponse = (OptionsResponse) response;
            // A null list is treated as empty.
            if (optionsResponse.getOptions() == null)
                options = new ArrayList<>();
            else
                options = optionsResponse.getOptions();
            showOptions();
        } else if (response instanceof GeneralResponse) {
            GeneralResponse generalResponse = (GeneralResponse) response;
            if (generalResponse.isSuccess()) {
                AppUtils.showLongToast(this, R.string.trip_declined);
                // The request screen waits behind this one with its timer stopped; it closes too.
                if (DriverTripRequestActivity.instance != null)
                    DriverTripRequestActivity.instance.finish();
                finish();
            } else {
                AppUtils.showLongToast(this, generalResponse.getValidation());
            }
        }
    }

    @Override
    public void put(String errorMessage, String tag) {
        progressDialog.dismiss();
        // Only a failed options fetch offers a retry; a failed decline just shows a toast.
        if (tag.equals("/messages/getoptions")) {
            showFetchError();
        } else {
            AppUtils.showLongToast(this, R.string.connection_error);
        }
    }

    private void showFetchError() {
        String message = getString(R.string.error_fetching_available_options) + "\n" + getString(R.string.try_again);
        // The first listener closes the dialog and starts the options load again.
        DialogHelper.showYesNoDialog(this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadOptions();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Back to the request screen, where the driver may still accept or decline.
                dialog.dismiss();
                finish();
            }
        });
    }
}
