/*
 * Lists the customer's past trips, newest first, with a ride count and a fare total. It also
 * offers a button to the current ride when the cache holds last trips. rootView and the
 * showProgress, showEmpty, showError and showContent calls are inherited from BaseStateFragment,
 * which this class supplies with a layout id, a content view id and a refresh listener. loadTrips
 * shows progress and sends the request. The put callbacks then switch to the content, empty or
 * error state, and the refresh listener calls loadTrips again.
 */
package com.wellebex.privatecar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.CustomerRideActivity;
import com.wellebex.privatecar.adapters.RidesAdapter;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.responses.CustomerTrip;
import com.wellebex.privatecar.models.responses.CustomerTripsResponse;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.summaries.TripFareTotal;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.RequestHandle;

import java.util.Collections;
import java.util.List;

public class MyRidesFragment extends BaseStateFragment implements KeyValueWriter<CustomerTripsResponse> {

    public static final String TAG = MyRidesFragment.class.getName();

    /**
     * Stored in onAttach. It is used for the network check, for reading the cached user and as the
     * context for the API call.
     */
    private Activity activity = null;

    private Button currentTripButton = null;

    private TextView totalRidesText = null;
    private TextView totalMoneyText = null;

    private RecyclerView tripsList = null;
    private RidesAdapter tripsAdapter = null;

    private RequestHandle tripsRequest = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inherited and never assigned in this class. It is read only after this
        // superclass call.
        super.onCreateView(inflater, container, savedInstanceState);

        currentTripButton = (Button) rootView.findViewById(R.id.btn_current_trip);
        // The button is made visible and clickable only when cached last trips exist. Otherwise it
        // keeps its layout visibility and gets no listener.
        if(CacheHelper.hasLastTrips(getContext())) {
            currentTripButton.setVisibility(View.VISIBLE);
            currentTripButton.setOnClickListener(this);
        }

        totalRidesText = (TextView) rootView.findViewById(R.id.tv_total_rides);
        totalMoneyText = (TextView) rootView.findViewById(R.id.tv_total_money);

        tripsList = (RecyclerView) rootView.findViewById(R.id.rv_trips);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        tripsList.setLayoutManager(manager);
        // This tells RecyclerView that changes to the items do not change the list's own size.
        tripsList.setHasFixedSize(true);

        loadTrips();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_current_trip:
                Intent intent = new Intent(getContext(), CustomerRideActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing CustomerRideActivity
                // forward, closes the activities above it and hands it the intent through
                // onNewIntent, rather than stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void loadTrips() {
        // When offline, the error state is shown and no request is made. Otherwise the request
        // handle is kept so onDestroy can cancel it. The cached user must have account details, or
        // getId throws NullPointerException.
        if (!AppUtils.isNetworkAvailable(activity)) {
            showError(R.string.no_internet_connection);
        } else {
            showProgress();

            User user = CacheHelper.getUser(activity);
            tripsRequest = ApiService.getCustomerTrips(activity,
                    MyRidesFragment.this, user.getAccessToken(),
                    user.getCustomerAccountDetails().getId());
        }
    }

    @Override
    public void put(CustomerTripsResponse response, String tag) {
        // A null trip list is treated as an unexpected error, and an empty one as the empty state.
        // The reversal happens in place on the response's own list, so [A, B, C] becomes [C, B, A]
        // before the totals and the adapter see it.
        if (response.getTrips() != null) {
            if (response.getTrips().size() == 0) {
                showEmpty(R.string.you_have_not_do_any_trip_yet);
            } else {
                List<CustomerTrip> trips = response.getTrips();
                // newest trips first
                Collections.reverse(trips);
                showTrips(trips);
                showContent();
            }
        } else {
            showError(R.string.unexpected_error_try_again);
        }
    }

    private void showTrips(List<CustomerTrip> trips) {
        // The count text is the list size followed by the rides string; for example, 3 trips give
        // "3 " plus that string. The money text is TripFareTotal's total followed by the currency
        // string. Each load builds a new adapter that replaces any earlier one.
        TripFareTotal totalFare = new TripFareTotal(trips);
        totalRidesText.setText(trips.size() + " " + getString(R.string.rides));
        totalMoneyText.setText(totalFare.totalFare() + " " + getString(R.string.currency));

        tripsAdapter = new RidesAdapter(activity, trips);
        tripsList.setAdapter(tripsAdapter);
    }

    @Override
    public void put(String error, String tag) {
        // The raw error is only logged; the user sees the generic connection error.
        showError(R.string.connection_error);
        AppUtils.logError("ERROR: " + error);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_customer_my_rides;
    }

    @Override
    protected int getContentViewId() {
        return R.id.rv_trips;
    }

    @Override
    protected View.OnClickListener getRefreshListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTrips();
            }
        };
    }

    @Override
    public void onDestroy() {
        // Only the latest request is cancelled, since loadTrips overwrites the handle on every
        // reload.
        if (tripsRequest != null) {
            tripsRequest.cancel(false);
        }
        super.onDestroy();
    }
}
