/*
 * Edits free-text details for a pickup place and returns them to the calling activity. It reads
 * the place from the "pickup_place" extra and any earlier text from "details". It shows the place
 * as "name - address", or only the name when the address is empty, for example "Mall - Main St".
 * Save returns the trimmed text under the same "details" key with RESULT_OK.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.models.entities.PrivateCarPlace;

public class CustomerAddDetailsActivity extends BaseActivity {
    private PrivateCarPlace pickupPlace;
    private String details;
    private TextView addressText;
    private EditText detailsEdit;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add_details);

        // Init
        pickupPlace = (PrivateCarPlace) getIntent().getSerializableExtra("pickup_place");
        addressText = (TextView) findViewById(R.id.tv_pickup_address);
        detailsEdit = (EditText) findViewById(R.id.et_details);
        saveButton = (Button) findViewById(R.id.btn_save);

        // Bind
        String pickupAddress = pickupPlace.getName();
        if (!AppUtils.isNullOrEmpty(pickupPlace.getAddress()))
            pickupAddress += " - " + pickupPlace.getAddress();

        addressText.setText(pickupAddress);

        // Populate the details
        details = getIntent().getStringExtra("details");
        detailsEdit.setText(details);

        // Moves the cursor to the end of the prefilled text so the user can keep typing; this is
        // skipped when there are no earlier details.
        if (!AppUtils.isNullOrEmpty(details))
            detailsEdit.setSelection(details.length());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                details = AppUtils.getTrimmedText(detailsEdit);

                Intent i = new Intent();
                i.putExtra("details", details);
                // A result is set only on save, so leaving any other way sends the caller no
                // details.
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }
}
