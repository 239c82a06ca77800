package com.wellebex.privatecar.activities;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of every screen: an action-bar activity whose layouts route their buttons to onClick.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected ProgressDialog progressDialog = null;

    @Override
    public void onClick(View v) {

    }
}
