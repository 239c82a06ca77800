package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.entities.CustomerTripRequestInfo;
import com.wellebex.privatecar.utils.CacheHelper;

/**
 * Shows the cost of a cash trip ("cost" extra); confirm moves on to the receipt.
 */
public class CustomerCashPaymentActivity extends BaseActivity implements View.OnClickListener {

    private CustomerTripRequestInfo tripRequestInfo;
    private float cost;
    private TextView rideNoText;
    private TextView costText;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_cash_payment);

        // Init
        tripRequestInfo = CacheHelper.getLastCustomerTripRequest(this);
        cost = getIntent().getFloatExtra("cost", 0);

        rideNoText = (TextView) findViewById(R.id.tv_ride_no);
        costText = (TextView) findViewById(R.id.tv_cost);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        rideNoText.setText(tripRequestInfo.getCode());

        costText.setText(String.format("%.0f", cost));

        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Intent i = new Intent(this, CustomerReceiptActivity.class);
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
