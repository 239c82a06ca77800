/*
 * Shows the fare table for a chosen trip type and lets the user phone customer service. The radio
 * group sets tripType and either fetches fares through ApiService or swaps the fare layout for a
 * call-us layout. The reply comes back through the two put callbacks, which fill the text views or
 * show an error. faresRequest holds the request in flight so that a new fetch or onDestroy can
 * cancel it. Calling needs CALL_PHONE, which is requested with code 1 and handled in
 * onRequestPermissionsResult when missing.
 */
package com.wellebex.privatecar.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DateHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.PermissionUtils;
import com.wellebex.privatecar.utils.RequestHandle;
import com.wellebex.privatecar.models.entities.Fare;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.responses.FaresResponse;

import java.util.Locale;

public class CustomerPricesFragment extends BaseScrollFragment implements KeyValueWriter<FaresResponse> {
    public static final String TAG=CustomerPricesFragment.class.getName();

    private Activity activity;

    private View mainLayout;
    private RadioGroup tripTypeGroup;
    private TextView startFareText;
    private TextView minTripText;
    private TextView kmFareText;
    private TextView minWaitFareText;
    private TextView descText;

    private View callUsLayout;
    private Button callButton;

    private RequestHandle faresRequest;

    /**
     * Selected trip type: 0 is economy and 1 is business. It is sent to the server as tripType+1,
     * so economy goes out as "1" and business as "2". It starts at 0, so the first load fetches
     * economy fares.
     */
    private int tripType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept from attach time and used for the network check, the cached user,
        // the fare request and the phone call.
        activity=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView, read by every lookup below, is not declared in this class, so the super call
        // must come before it is used.
        super.onCreateView(inflater, container, savedInstanceState);

        mainLayout=rootView.findViewById(R.id.layout_main);
        tripTypeGroup=rootView.findViewById(R.id.rg_trip_type);
        startFareText=rootView.findViewById(R.id.tv_counter_start_fare);
        minTripText=rootView.findViewById(R.id.tv_min_trip);
        kmFareText=rootView.findViewById(R.id.tv_km_fare);
        minWaitFareText=rootView.findViewById(R.id.tv_min_wait_fare);
        descText=rootView.findViewById(R.id.tv_desc);

        callUsLayout=rootView.findViewById(R.id.layout_call_us);
        callButton=rootView.findViewById(R.id.btn_call);

        tripTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.rb_economy:
                        tripType=0;
                        setCallUsVisible(false);
                        loadFares();
                        break;
                    case R.id.rb_business:
                        tripType=1;
                        setCallUsVisible(false);
                        loadFares();
                        break;
                    // Full day fetches nothing and leaves tripType unchanged; it only swaps in the
                    // call-us layout.
                    case R.id.rb_full_day:
                        setCallUsVisible(true);
                        break;
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, a request is made with code 1, which is the case
                // onRequestPermissionsResult handles by placing the call.
                if (PermissionUtils.hasPermission(activity, Manifest.permission.CALL_PHONE)) {
                    CacheHelper.callCustomerService(activity);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            }
        });

        // The initial fetch runs with tripType still 0, so economy fares load first.
        loadFares();

        return rootView;
    }

    /**
     * The two layouts are exclusive: true shows call-us and hides the fares, and false does the
     * reverse.
     */
    private void setCallUsVisible(boolean callUs){
        callUsLayout.setVisibility(callUs ? View.VISIBLE : View.GONE);
        mainLayout.setVisibility(callUs ? View.GONE : View.VISIBLE);
    }

    private void loadFares() {
        if (!AppUtils.isNetworkAvailable(activity)) {
            showError(R.string.no_internet_connection);
        } else {
            // Resetting to "0" keeps the previous trip type's values from showing while the new
            // request loads.
            startFareText.setText("0");
            minTripText.setText("0");
            kmFareText.setText("0");
            minWaitFareText.setText("0");
            showProgress();
            User user=CacheHelper.getUser(activity);
            // A request still out for the other trip type is cancelled, so its late reply can't
            // show the wrong fares.
            if(faresRequest!=null)
                faresRequest.cancel(false);
            // For business, tripType 1 is sent as "1"+1, which is "2", along with the current time
            // from DateHelper.
            faresRequest = ApiService.getFares(activity, this, user.getAccessToken(),""+(tripType+1), DateHelper.getCurrentTime());
        }
    }

    @Override
    public void put(FaresResponse faresResponse, String tag) {
        if (!AppUtils.isNullOrEmpty(faresResponse.getFares())) {
            // Only the last fare in the list is shown; with three fares, index 2 is used.
            Fare fare=faresResponse.getFares().get(faresResponse.getFares().size()-1);
            showFare(fare);
            showContent();
        } else {
            String errorMsg="";
            if(faresResponse.getValidation()!=null) {
                // Validation messages are joined with newlines, so ["a","b"] becomes "a\nb". A
                // null or empty list leaves the string empty, and the generic message is used
                // instead.
                for (int i = 0; i < faresResponse.getValidation().size(); i++) {
                    if (i == 0)
                        errorMsg += faresResponse.getValidation().get(i);
                    else
                        errorMsg += "\n" + faresResponse.getValidation().get(i);
                }
            }
            if(errorMsg.isEmpty())
                errorMsg=getString(R.string.unexpected_error_try_again);
            showError(errorMsg);
        }
    }

    private void showFare(Fare fare){
        startFareText.setText(fare.getOpenFare()+" "+getString(R.string.currency));
        minTripText.setText(fare.getMinTripFare()+" "+getString(R.string.currency));
        kmFareText.setText(fare.getKilometerFare()+" "+getString(R.string.currency));
        minWaitFareText.setText(fare.getMinuteWaitFare()+" "+getString(R.string.currency));
        // Any language code other than English falls back to the Arabic description.
        descText.setText(AppUtils.getLanguageCode().equals(Locale.ENGLISH.getLanguage()) ? fare.getEnDesc() : fare.getArDesc());
    }

    @Override
    public void put(String error, String tag) {
        // The reply can arrive after the fragment has left its activity; in that case the error
        // view is skipped, but the error is still logged.
        if(getActivity()!=null){
            showError(R.string.connection_error);
        }
        AppUtils.logError("ERROR: "+error);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_customer_prices;
    }

    @Override
    protected int getScrollViewId() {
        return R.id.scroll_view;
    }

    @Override
    protected View.OnClickListener getRetryListener() {
        // Retry reloads fares for whatever tripType was last set.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFares();
            }
        };
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a late reply from reaching a destroyed fragment.
        if(faresRequest!=null)
            faresRequest.cancel(false);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The call is placed only if the grant results pass verifyPermissions; otherwise a
                // toast explains why the permission is needed.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    CacheHelper.callCustomerService(activity);
                } else {
                    AppUtils.showShortToast(activity, R.string.we_need_call_permission_to_call_customer_service);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
