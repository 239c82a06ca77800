/*
 * Builds the driver's account screen from the cached user: online or offline status, depending on
 * whether the location-update service is running; the default car's licence and type; and the
 * credit balance. Every click is routed through one onClick method, which opens other screens,
 * signs out, or opens the car and car-type selection dialogs. Car and car-type changes are sent
 * through DriverApi with this fragment as the callback. The pendingAction, pendingCar and
 * pendingCarType fields are set just before each request, so put knows which change the server
 * answered and what to write back into the cached user. The activity is cached in onAttach, which
 * must run before onCreateView uses it.
 */
package com.wellebex.privatecar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.AboutPrivateActivity;
import com.wellebex.privatecar.activities.AnonymousHomeActivity;
import com.wellebex.privatecar.activities.DriverAddCarActivity;
import com.wellebex.privatecar.activities.DriverDocumentsActivity;
import com.wellebex.privatecar.activities.DriverSettingsActivity;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.models.entities.Car;
import com.wellebex.privatecar.models.entities.DriverAccountDetails;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.CarType;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.services.UpdateDriverLocationService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DialogHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

import java.util.Iterator;

/**
 * Acts as the response writer for both change requests, so both server replies arrive in the same
 * put methods and are told apart only by pendingAction.
 */
public class DriverAccountFragment extends BaseFragment implements KeyValueWriter<GeneralResponse> {

    private TextView statusText;
    private TextView currentCarText;
    private TextView carTypeText;
    private TextView balanceText;
    private Button changeCarButton;
    private Button changeCarTypeButton;
    private View settingsLayout;
    private View documentsLayout;
    private View addCarLayout;
    private View aboutLayout;
    private View signOutLayout;
    private User user;
    private DriverAccountDetails accountDetails;
    /**
     * Holds whichever list dialog was shown last (car or car type), so put can dismiss it once a
     * change succeeds.
     */
    private AlertDialog selectionDialog;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private Activity activity;
    // 1 = changing the default car, 2 = changing the car type
    private int pendingAction;
    /**
     * Read only when pendingAction is 1; pendingCarType is read in the other branch of put.
     */
    private Car pendingCar;
    private CarType pendingCarType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_driver_account, container, false);

        statusText = (TextView) view.findViewById(R.id.tv_status);
        currentCarText = (TextView) view.findViewById(R.id.tv_current_car);
        carTypeText = (TextView) view.findViewById(R.id.tv_car_type);
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        changeCarButton = (Button) view.findViewById(R.id.btn_change_car);
        changeCarTypeButton = (Button) view.findViewById(R.id.btn_change_type);
        settingsLayout = view.findViewById(R.id.layout_settings);
        documentsLayout = view.findViewById(R.id.layout_documents);
        addCarLayout = view.findViewById(R.id.layout_add_car);
        aboutLayout = view.findViewById(R.id.layout_about_private);
        signOutLayout = view.findViewById(R.id.layout_sign_out);

        // accountDetails is taken from the cached user and reused by the dialogs and by put; put
        // saves edits to it back through saveUser.
        user = CacheHelper.getUser(activity);
        accountDetails = user.getDriverAccountDetails();

        // The status reflects only whether the local location service is running, not any state
        // held by the server.
        if (AppUtils.isServiceRunning(getContext(), UpdateDriverLocationService.class))
            statusText.setText(R.string.online);
        else statusText.setText(R.string.offline);

        if (accountDetails != null)
            for (Car car: accountDetails.getCars()) {
                // Finds the default car by id; with cars 4 and 7 and default id 7, the second car
                // is shown, and if no id matches, the car fields keep their layout text.
                int defaultCarId = accountDetails.getDefaultCarId();
                if (car.getId() == defaultCarId) {
                    showCarDetails(car);
                    break;
                }
            }

        // Composed as label, credit and currency separated by spaces, e.g. a credit of 25 yields
        // "<label> 25 <currency>".
        balanceText.setText(getString(R.string.your_balance_c) + " " +
                accountDetails.getCredit() + " " + getString(R.string.currency));

        changeCarButton.setOnClickListener(this);
        changeCarTypeButton.setOnClickListener(this);
        addCarLayout.setOnClickListener(this);
        documentsLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        signOutLayout.setOnClickListener(this);

        return view;
    }

    private void showCarDetails(Car car) {
        // A null or empty licence number is shown as a dashed placeholder rather than blank text.
        if (car.getLicenseNo() == null || car.getLicenseNo().isEmpty())
            currentCarText.setText("-----------");
        else currentCarText.setText(car.getLicenseNo());

        if (car.getCarType() == null || car.getCarType().isEmpty())
            carTypeText.setText("-----------");
        else carTypeText.setText(CarType.ECONOMY.getValue().equals(car.getCarType()) ?
                R.string.economy : R.string.business);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_car:
                showCarSelectionDialog();
                break;
            case R.id.btn_change_type:
                showCarTypeDialog();
                break;
            case R.id.layout_settings:
                startActivity(new Intent(getActivity(), DriverSettingsActivity.class));
                break;
            case R.id.layout_documents:
                startActivity(new Intent(getActivity(), DriverDocumentsActivity.class));
                break;
            case R.id.layout_add_car:
                startActivity(new Intent(getActivity(), DriverAddCarActivity.class));
                break;
            case R.id.layout_about_private:
                startActivity(new Intent(activity, AboutPrivateActivity.class));
                break;
            case R.id.layout_sign_out:
                // While the location service runs, the server sign-out must succeed before local
                // data is cleared and the service is stopped; with no network nothing is cleared
                // and a toast is shown instead.
                if (AppUtils.isServiceRunning(getContext(), UpdateDriverLocationService.class)) {
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        progressDialog = DialogHelper.showProgressDialog(activity,
                                R.string.loading_please_wait);
                        DriverApi.signOut(activity, new KeyValueWriter<GeneralResponse>() {
                            @Override
                            public void put(GeneralResponse response, String tag) {
                                progressDialog.dismiss();
                                // A non-success response only dismisses the progress dialog,
                                // leaving the user signed in.
                                if (response.isSuccess()) {
                                    logout();
                                    Intent intent = new Intent(getContext(),
                                            UpdateDriverLocationService.class);
                                    getContext().stopService(intent);
                                }
                            }
                            @Override
                            public void put(String error, String tag) {
                                progressDialog.dismiss();
                                AppUtils.showLongToast(activity, R.string.connection_error);
                            }
                        }, CacheHelper.getUser(getContext()).getAccessToken());
                    } else AppUtils.showShortToast(getContext(), R.string.no_internet_connection);
                } else logout();
                break;
        }
    }

    private void logout() {
        // Caches are cleared first; the flags then start the anonymous home screen in a fresh task
        // so Back cannot return to this account screen.
        CacheHelper.clearCaches(activity);
        Intent intent = new Intent(activity, AnonymousHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void showCarSelectionDialog() {
        // Items are built in the same order as getCars, so the dialog's which index maps straight
        // back to the selected car.
        String[] items = new String[accountDetails.getCars().size()];
        for (int i = 0; i < items.length; i++) {
            Car car = accountDetails.getCars().get(i);
            // Each entry reads like "ABC123   (Economy)", with three spaces before the localized
            // type in brackets.
            items[i] = car.getLicenseNo() + "   (" +
                    (CarType.ECONOMY.getValue().equals(car.getCarType()) ?
                            getString(R.string.economy) : getString(R.string.business)) + ")";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_car).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeCar(accountDetails.getCars().get(which));
            }
        });
        selectionDialog = builder.show();
    }

    private void changeCar(Car car) {
        if (AppUtils.isNetworkAvailable(activity)) {
            progressDialog = DialogHelper.showProgressDialog(activity,
                    R.string.changing_car_please_wait);
            // The pending fields are set before the request so that put knows which car to
            // show and save once the server confirms.
            pendingAction = 1;
            pendingCar = car;
            // The server reply comes back through this fragment's put methods, where pendingAction
            // 1 selects the default-car branch.
            DriverApi.changeDefaultCar(activity, this, user.getAccessToken(), car.getId());
        } else AppUtils.showShortToast(activity, R.string.no_internet_connection);
    }

    private void showCarTypeDialog() {
        // Changing the type needs at least one car, because the request uses the default car's id.
        if (accountDetails.getCars() == null || accountDetails.getCars().isEmpty()) {
            AppUtils.showShortToast(getContext(), R.string.you_have_no_active_cars);
            return;
        }

        String[] carTypes = getResources().getStringArray(R.array.car_types);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_car_type).setItems(carTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 maps to economy and any other index to business, so this relies on the
                // order of the car_types string array.
                CarType carType = which == 0 ? CarType.ECONOMY : CarType.BUSINESS;
                changeCarType(carType);
            }
        });
        selectionDialog = builder.show();
    }

    private void changeCarType(CarType carType) {
        // Locates the default car only to block an economy-to-business switch; every other
        // combination goes on to the request, and if no car matches, no check is made.
        for (Car c: accountDetails.getCars())
            if (c.getId() == accountDetails.getDefaultCarId()) {
                // As in showCarDetails, any value other than economy counts as business.
                CarType currentCarType = CarType.ECONOMY.getValue().equals(c.getCarType()) ?
                        CarType.ECONOMY : CarType.BUSINESS;
                if (currentCarType == CarType.ECONOMY && carType == CarType.BUSINESS) {
                    AppUtils.showLongToast(activity, R.string.your_current_car_cant_be_business);
                    return;
                }
                break;
        }

        if (AppUtils.isNetworkAvailable(activity)) {
            progressDialog = DialogHelper.showProgressDialog(activity,
                    R.string.changing_car_please_wait);
            pendingAction = 2;
            pendingCarType = carType;
            // Sends the default car's id together with the enum's string value, not its display
            // text.
            DriverApi.changeCarType(activity, this, user.getAccessToken(),
                    accountDetails.getDefaultCarId(), carType.getValue());
        } else AppUtils.showShortToast(activity, R.string.no_internet_connection);
    }

    @Override
    public void put(GeneralResponse response, String tag) {
        // The progress dialog is dismissed first, whatever the outcome.
        progressDialog.dismiss();

        // Value 1 means a default-car change; any other value is handled as a car-type change.
        if (pendingAction == 1) {
            if (response.isSuccess()) {
                showCarDetails(pendingCar);
                selectionDialog.dismiss();

                AppUtils.showLongToast(activity, getString(R.string.your_current_car_change_to)
                        + " " + pendingCar.getLicenseNo());

                // The cached user is updated only after success, so a rejected request leaves the
                // stored default car unchanged.
                accountDetails.setDefaultCarId(pendingCar.getId());
                user.setDriverAccountDetails(accountDetails);
                CacheHelper.saveUser(activity, user);
            } else AppUtils.showLongToast(activity, R.string.unexpected_error_try_again);
        } else {
            if (response.isSuccess()) {
                selectionDialog.dismiss();

                AppUtils.showLongToast(activity, getString(R.string.your_car_to_changed_to)
                        + " " + getString(pendingCarType == CarType.ECONOMY ?
                        R.string.economy : R.string.business));

                // Sets the new type on the car whose id matches the default id and redraws it,
                // keeping the cached list in step with the server.
                for (Car c: accountDetails.getCars())
                    if (c.getId() == accountDetails.getDefaultCarId()) {
                        c.setCarType(pendingCarType.getValue());
                        showCarDetails(c);
                    }
                user.setDriverAccountDetails(accountDetails);
                CacheHelper.saveUser(activity, user);
            } else AppUtils.showLongToast(activity, R.string.unexpected_error_try_again);
        }
    }

    @Override
    public void put(String error, String tag) {
        // Shared failure path for both change requests; the pending fields are left as they are
        // and are overwritten by the next request.
        progressDialog.dismiss();
        AppUtils.showLongToast(activity, R.string.connection_error);
    }
}
