/*
 * Shows the app's about screen: the website address and installed version name come from the
 * cached config and app info. The update button is enabled only when the configured latest version
 * code is higher than the installed one. Clicks go through the single onClick handler: the update
 * button opens the store listing for this package, and tapping the website text opens that URL.
 * Any other view is passed to the base class handler.
 */
package com.wellebex.privatecar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;

public class AboutPrivateActivity extends BaseActivity {
    private Button updateButton;
    private TextView websiteText;
    private TextView versionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_about_private);

        // Init
        updateButton = (Button) findViewById(R.id.btn_update);
        websiteText = (TextView) findViewById(R.id.tv_website);
        versionText = (TextView) findViewById(R.id.tv_version);

        // Bind
        websiteText.setText(CacheHelper.getConfigValue(this, "WebSiteURL"));

        versionText.setText(AppUtils.getVersionName(this));

        // Defaults to 0 so that a missing or non-numeric "CurrentAppVersion" value leaves the
        // button disabled whenever the installed code is 0 or more.
        int latestVersionCode = 0;
        try {
            latestVersionCode = Integer.parseInt(CacheHelper.getConfigValue(this, "CurrentAppVersion"));
        } catch (Exception e) {
            // Do nothing
        }

        // Only allow updating when a newer version is published
        if (latestVersionCode <= AppUtils.getVersionCode(this))
            updateButton.setEnabled(false);

        // Listen to click events
        updateButton.setOnClickListener(this);
        websiteText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens this package's store page, whatever its package name.
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
                break;
            case R.id.tv_website:
                // Opens the text as currently shown, which is the cached "WebSiteURL" value set in
                // onCreate.
                AppUtils.openUrl(this, websiteText.getText().toString());
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
