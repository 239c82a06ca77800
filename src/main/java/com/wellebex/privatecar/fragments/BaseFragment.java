/*
 * A base fragment that is its own click listener and holds a progress dialog field for subclasses
 * to show and dismiss.
 */
package com.wellebex.privatecar.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener{

    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This is left empty so subclasses can override it and still call super without side effects.
     */
    @Override
    public void onClick(View v) {

    }
}
