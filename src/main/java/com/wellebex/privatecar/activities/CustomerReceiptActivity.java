/*
 * Shows the ride code and receipt number of the last cached customer trip request, and at the same
 * time requests a random ad to show in a dialog. The ad request handle is kept so onDestroy can
 * cancel it, and ad failures are only logged. The OK button is the only way forward: it opens
 * CustomerRateActivity on a cleared task, since back is ignored.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.dialogs.AdDialog;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.RequestHandle;
import com.wellebex.privatecar.models.entities.CustomerTripRequestInfo;
import com.wellebex.privatecar.models.responses.AdResponse;

public class CustomerReceiptActivity extends BaseActivity implements KeyValueWriter<AdResponse>{
    private TextView rideNoView, receiptNoView;
    private Button okButton;
    private CustomerTripRequestInfo tripRequestInfo;
    /**
     * Handle returned by ApiService.getRandomAd, kept so onDestroy can cancel a pending ad
     * request.
     */
    private RequestHandle adRequest;
    private AdDialog adDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_receipt);

        tripRequestInfo = CacheHelper.getLastCustomerTripRequest(this);

        rideNoView = (TextView) findViewById(R.id.tv_ride_no);
        receiptNoView = (TextView) findViewById(R.id.tv_receipt_no);
        okButton = (Button) findViewById(R.id.btn_ok);

        rideNoView.setText(tripRequestInfo.getCode());
        // The receipt number shown is the trip request's id, turned into text so setText does not
        // treat it as a resource id.
        receiptNoView.setText("" + tripRequestInfo.getId());

        loadAd();

        okButton.setOnClickListener(this);
    }

    private void loadAd(){
        adRequest = ApiService.getRandomAd(this, this, CacheHelper.getUser(this).getAccessToken());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_ok:
                Intent intent = new Intent(this, CustomerRateActivity.class);
                // Clearing the task finishes this screen, so the rating screen starts alone and
                // cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //ignore
    }

    @Override
    public void put(AdResponse response, String tag) {
        // A response without an ad shows nothing.
        if(response.getAd() != null){
            adDialog = new AdDialog(this, response.getAd());
            adDialog.show();
        }
    }

    @Override
    public void put(String message, String tag) {
        // A failed ad load is only logged and does not affect the receipt.
        Log.e("ERROR", message);
    }

    @Override
    protected void onDestroy() {
        // Cancels the ad request and closes a shown ad when the screen is destroyed.
        adRequest.cancel(false);
        if (adDialog != null)
            adDialog.dismiss();
        super.onDestroy();
    }
}
