/*
 * Collects the customer's star rating for the last trip and sends it to the server. A reason is
 * asked for only when the rating is at or below the configured "LowDriverTripRate" value. Trip
 * request, trip info and user are read from CacheHelper at creation. A first low rating fetches
 * the rating options through ApiService, and both that fetch and the rating submission answer
 * through the two put callbacks, which dismiss the shared progressDialog. A successful submission
 * shows a non-cancelable thank-you dialog that restarts the task at CustomerHomeActivity.
 */
package com.wellebex.privatecar.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.dialogs.MessageDialog;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.models.entities.CustomerAccountDetails;
import com.wellebex.privatecar.models.entities.CustomerTripRequestInfo;
import com.wellebex.privatecar.models.entities.Option;
import com.wellebex.privatecar.models.entities.TripInfo;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.OptionType;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.models.responses.OptionsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomerRateActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener, KeyValueWriter {
    private View optionsLayout;
    private RadioGroup optionsGroup;
    private EditText otherCommentInput;
    /**
     * Null until the options response arrives, which onRatingChanged reads as "not loaded yet";
     * each option's list index also serves as its radio button id.
     */
    private List<Option> options;
    private TripInfo tripInfo;
    private Button rateButton;
    private CustomerTripRequestInfo tripRequestInfo;
    private User user;
    private TextView rideNoView, driverIdView;
    private RatingBar ratingBar;
    private MessageDialog thankYouDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_rate_trip);

        // The cached trip request, trip info and user must be present here; onDestroy clears the
        // cached trips once the screen finishes, so a recreated screen still finds them.
        tripRequestInfo = CacheHelper.getLastCustomerTripRequest(this);
        tripInfo = CacheHelper.getLastTripInfo(this);
        user = CacheHelper.getUser(this);

        rideNoView = (TextView) findViewById(R.id.tv_ride_no);
        driverIdView = (TextView) findViewById(R.id.tv_driver_id);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        // This activity is the listener, so every bar change runs onRatingChanged, which loads or
        // toggles the options panel.
        ratingBar.setOnRatingBarChangeListener(this);
        optionsLayout = findViewById(R.id.layout_options);
        optionsGroup = (RadioGroup) findViewById(R.id.rg_options);
        otherCommentInput = (EditText) findViewById(R.id.et_other);
        rateButton = (Button) findViewById(R.id.btn_rate);

        rideNoView.setText(tripRequestInfo.getCode());
        // Prefixing an empty string passes text to setText, so the int id is not looked up as a
        // string resource.
        driverIdView.setText("" + tripInfo.getId());

        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clears the "enter your comment" error left by submitRating as soon as the user
                // picks another option.
                otherCommentInput.setError(null);
            }
        });

        // Clicks reach onClick below, which sends the rate button to submitRating and passes any
        // other view to BaseActivity.
        rateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_rate:
                submitRating();
                break;
            default:
                super.onClick(view);
        }
    }

    private void loadOptions(){
        // Kept in the shared progressDialog field so whichever put callback answers can dismiss
        // it.
        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        // The result arrives in put(Object) as an OptionsResponse, or in put(String) with the
        // "/messages/getoptions" tag on failure.
        ApiService.getOptions(this, this, user.getAccessToken(), OptionType.CUSTOMER_RATING.getValue());
    }

    private void submitRating(){
        if(!AppUtils.isNetworkAvailable(this)){
            AppUtils.showShortToast(this, R.string.no_internet_connection);
            return;
        }
        AppUtils.hideKeyboard(otherCommentInput);
        float rate = ratingBar.getRating();
        String optionId = null, comment = null;
        // The threshold is stored as text and parsed here; because the test is <=, a threshold of
        // 2 makes a 2.0 rating low and a 2.5 rating not low.
        float minRate = Float.parseFloat(CacheHelper.getConfigValue(this, "LowDriverTripRate"));
        if(rate <= minRate){ //driver performance not good
            // With no radio buttons, because options were never shown, a low rating is sent with
            // neither an option nor a comment.
            if(optionsGroup.getChildCount() > 0) { //there are options
                int checkedId = optionsGroup.getCheckedRadioButtonId();
                // 99999999 is the id showOptions gives the "Other" button, so this branch means
                // free text was chosen.
                if (checkedId == 99999999) { //custom comment is selected
                    if (otherCommentInput.getText().toString().trim().isEmpty()) {
                        otherCommentInput.setError(getString(R.string.enter_your_comment));
                        return;
                    }
                    comment = otherCommentInput.getText().toString().trim();
                } else {
                    // Option buttons use their list index as id, so checkedId indexes straight
                    // into options; for example, the second option has id 1 and sends the server
                    // id of options.get(1).
                    optionId = "" + options.get(checkedId).getId();
                }
            }
        }
        progressDialog = DialogHelper.showProgressDialog(this, R.string.loading_please_wait);
        // At most one of optionId and comment is set; both stay null when the rating is above the
        // threshold.
        ApiService.rateDriver(this, this, user.getAccessToken(), tripRequestInfo.getId(), rate, optionId, comment);
    }

    @Override
    public void put(Object object, String tag) {
        // Both the options fetch and the rating submission end here, so the progress dialog is
        // closed before the response type is checked.
        progressDialog.dismiss();
        if(object instanceof OptionsResponse){
            OptionsResponse optionsResponse = (OptionsResponse) object;
            // A null list becomes empty, so showOptions still adds the "Other" button on its own.
            if(optionsResponse.getOptions() == null)
                options = new ArrayList<>();
            else
                options = optionsResponse.getOptions();
            showOptions();
        }
        else if(object instanceof GeneralResponse){
            GeneralResponse response = (GeneralResponse) object;
            if(response.isSuccess()) {
                CustomerAccountDetails accountDetails = user.getCustomerAccountDetails();
                // The thanks text is formatted with the cached customer's full name.
                String message = String.format(getString(R.string.thanks_message), accountDetails.getFullname());
                thankYouDialog = new MessageDialog(this).
                        setTitleText(R.string.thank_you).setMessageText(message).
                        setButtonText(R.string.ok).setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        thankYouDialog.dismiss();
                        Intent intent = new Intent(CustomerRateActivity.this, CustomerHomeActivity.class);
                        // Clearing the task finishes this screen, so its onDestroy clears the
                        // cached trips, and home starts on a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                // Not cancelable, so the OK button is the only way out, in line with the ignored
                // back key.
                thankYouDialog.setCancelable(false);
                thankYouDialog.show();
            }
            else {
                AppUtils.showLongToast(this, R.string.error_submitting_your_rating_please_try_again);
            }
        }
    }

    private void showOptions(){
        String languageCode = AppUtils.getLanguageCode();
        // Each button's id is its index i, which submitRating relies on to look the option up
        // again.
        for (int i = 0; i < options.size(); i++){
            Option option = options.get(i);
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(i);
            // English name when the app language is English, Arabic name in every other case.
            radioButton.setText(languageCode.equals(Locale.ENGLISH.getLanguage()) ? option.getName() : option.getNameAr());
            optionsGroup.addView(radioButton);
        }
        RadioButton radioButton = new RadioButton(this);
        radioButton.setText(R.string.other);
        radioButton.setId(99999999);
        // With no options, "Other" starts checked; otherwise the button with id 0, the first
        // option, starts checked.
        if(options.size() == 0)
            radioButton.setChecked(true);
        else
            optionsGroup.check(0);
        optionsGroup.addView(radioButton);
        optionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void put(String errorMessage, String tag) {
        progressDialog.dismiss();
        // The tag tells the options fetch apart; any other failed request here is the rating
        // submission.
        if(tag.equals("/messages/getoptions")){
            showFetchError();
        }
        else{
            AppUtils.showLongToast(this, R.string.connection_error);
        }
    }

    private void showFetchError(){
        String message = getString(R.string.error_fetching_available_options) + "\n" + getString(R.string.try_again);
        // Yes retries loadOptions; No finishes the screen, which then clears the cached trips in
        // onDestroy.
        DialogHelper.showYesNoDialog(this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadOptions();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //ignore
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only changes made by the user react; changes from code are ignored.
        if(fromUser){
            float minRate = Float.parseFloat(CacheHelper.getConfigValue(this, "LowDriverTripRate"));
            if(rating <= minRate){ //driver performance not good
                // Fetches only while options is still null, so a failed fetch is tried again on
                // the next low rating; after a response, low ratings just show the panel again.
                if(options == null) //not loaded yet
                    loadOptions();
                else
                    optionsLayout.setVisibility(View.VISIBLE);
            }
            else{
                // INVISIBLE hides the panel but keeps its space in the layout.
                optionsLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing())
            CacheHelper.clearLastTrips(getApplicationContext());
        super.onDestroy();
    }
}
