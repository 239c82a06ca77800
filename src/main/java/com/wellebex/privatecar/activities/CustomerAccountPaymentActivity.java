/*
 * Shows the account-payment summary at the end of a trip. The ride code comes from the last cached
 * trip request, and the amounts come from the TripCostInfo passed in the intent. The back key is
 * disabled, so confirming is the only way out. Confirming opens the receipt as the root of a fresh
 * task.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.models.entities.CustomerTripRequestInfo;
import com.wellebex.privatecar.models.entities.TripCostInfo;

public class CustomerAccountPaymentActivity extends BaseActivity implements View.OnClickListener {

    private CustomerTripRequestInfo tripRequestInfo;
    private TripCostInfo costInfo;
    private TextView rideNoText;
    private TextView statementText;
    private TextView costText;
    private TextView balanceText;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_account_payment);

        // Init
        tripRequestInfo = CacheHelper.getLastCustomerTripRequest(this);
        // The caller must pass "trip_cost_info" with the intent. The amounts below are read from
        // it without a null check.
        costInfo = (TripCostInfo) getIntent().getSerializableExtra("trip_cost_info");

        rideNoText = (TextView) findViewById(R.id.tv_ride_no);
        statementText = (TextView) findViewById(R.id.tv_current_statement);
        costText = (TextView) findViewById(R.id.tv_cost);
        balanceText = (TextView) findViewById(R.id.tv_current_balance);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        rideNoText.setText(tripRequestInfo.getCode());

        // "%.0f" rounds to whole units with no decimals, so 152.6 shows as "153". The same format
        // is used for all three amounts.
        statementText.setText(String.format("%.0f", costInfo.getAvalCredit()));

        costText.setText(String.format("%.0f", costInfo.getActualFare()));

        balanceText.setText(String.format("%.0f", costInfo.getCurrentCredit()));

        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Intent i = new Intent(this, CustomerReceiptActivity.class);
                // CLEAR_TASK with NEW_TASK empties the current task, so the receipt starts it
                // again and back cannot return to this summary.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
