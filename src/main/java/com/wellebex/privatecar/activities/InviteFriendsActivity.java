/*
 * Lets the user share an invite message, built from the configured InviteTemplate and WebSiteURL,
 * through three share buttons. The first two buttons prefer an installed app by package name and
 * fall back to opening a web share address with the site URL attached. The third button is hidden
 * when its app is not enabled, so its click goes straight to that app.
 */
package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.TouchHighlightListener;

/**
 * All three buttons report to onClick, which picks the target by view id; any other id goes to
 * BaseActivity.
 */
public class InviteFriendsActivity extends BaseActivity {

    private String websiteUrl, inviteMessage;

    private Button facebookButton, googlePlusButton, whatsAppButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_invite_friends);

        facebookButton = (Button) findViewById(R.id.btn_facebook);
        googlePlusButton = (Button) findViewById(R.id.btn_google_plus);
        whatsAppButton = (Button) findViewById(R.id.btn_whats_app);

        // The button is hidden rather than disabled, so onClick needs no fallback for it.
        if (!AppUtils.isAppEnabled(InviteFriendsActivity.this, "com.whatsapp"))
            whatsAppButton.setVisibility(View.GONE);

        websiteUrl = CacheHelper.getConfigValue(InviteFriendsActivity.this, "WebSiteURL");

        // The message is the template, a newline, then the site URL.
        inviteMessage = CacheHelper.getConfigValue(InviteFriendsActivity.this, "InviteTemplate") + "\n" + websiteUrl;

        // Each button gets its own drawable to show while it is touched.
        facebookButton.setOnTouchListener(new TouchHighlightListener(InviteFriendsActivity.this,
                R.drawable.invite_friends_from_facebook));
        googlePlusButton.setOnTouchListener(new TouchHighlightListener(InviteFriendsActivity.this,
                R.drawable.invite_friends_from_google_plus));
        whatsAppButton.setOnTouchListener(new TouchHighlightListener(InviteFriendsActivity.this,
                R.drawable.invite_friends_from_whats_app));

        facebookButton.setOnClickListener(this);
        googlePlusButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_facebook:

                // Tries two packages in order and shares the full message with the first enabled
                // one; if neither is enabled, only the site URL is passed, appended to the sharer
                // address.
                if (AppUtils.isAppEnabled(InviteFriendsActivity.this, "com.facebook.orca"))
                    AppUtils.shareText(this, "com.facebook.orca", inviteMessage);

                else if (AppUtils.isAppEnabled(InviteFriendsActivity.this, "com.facebook.katana"))
                    AppUtils.shareText(this, "com.facebook.katana", inviteMessage);

                else
                    AppUtils.openUrl(InviteFriendsActivity.this, "https://www.facebook.com/sharer/sharer.php?u=" + websiteUrl);


                break;

            case R.id.btn_google_plus:

                // The app share sends the full message; the web fallback gets only the site URL.
                if (AppUtils.isAppEnabled(InviteFriendsActivity.this, "com.google.android.apps.plus"))
                    AppUtils.shareText(this, "com.google.android.apps.plus", inviteMessage);

                else
                    AppUtils.openUrl(InviteFriendsActivity.this, "https://plus.google.com/share?url=" + websiteUrl);

                break;


            case R.id.btn_whats_app:

                // Needs no check here, because onCreate hid this button when the package was not
                // enabled.
                AppUtils.shareText(this, "com.whatsapp", inviteMessage);

                break;

            default:

                super.onClick(v);

                break;

        }

    }
}
