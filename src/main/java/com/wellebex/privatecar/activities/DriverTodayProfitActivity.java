/*
 * Shows the today-profit layout and nothing else; onClick is an empty override, so any click
 * routed to it has no effect.
 */
package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.view.View;

import com.wellebex.privatecar.R;

public class DriverTodayProfitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_today_profit);
    }

    @Override
    public void onClick(View v){

    }

}
