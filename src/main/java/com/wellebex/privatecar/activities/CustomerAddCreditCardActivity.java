/*
 * Shows the add-credit-card layout; this class binds no views and adds no behaviour of its own.
 */
package com.wellebex.privatecar.activities;

import android.os.Bundle;

import com.wellebex.privatecar.R;

public class CustomerAddCreditCardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add_credit_card);
    }
}
