/*
 * Shows a single ad in a dialog. The constructor fills in the title and the optional description
 * from the Ad. It loads the image with Picasso from a URL built on the cached base URL, and points
 * both the image and the close button at one click handler. Tapping the image opens the ad's link
 * through AppUtils, and the close button dismisses the dialog.
 */
package com.wellebex.privatecar.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.entities.Ad;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;

import java.io.File;

public class AdDialog extends StyledDialog implements View.OnClickListener {

    /**
     * Kept so onClick can open the ad link later.
     */
    private Context context;
    private TextView titleView;
    private ImageView imageView;
    private TextView descriptionView;
    private Button closeButton;
    private ProgressBar progressBar;

    private Ad ad;

    public AdDialog(Context context, Ad ad) {
        super(context);
        setContentView(R.layout.dialog_ad);
        this.context = context;
        this.ad = ad;

        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        imageView = (ImageView) findViewById(R.id.iv_image);
        descriptionView = (TextView) findViewById(R.id.tv_desc);
        closeButton = (Button) findViewById(R.id.btn_close);

        titleView.setText(ad.getTitle());
        // When there is no description, the text view is removed from the layout with GONE rather
        // than left blank.
        if (AppUtils.isNullOrEmpty(ad.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(ad.getDescription());
        }

        String baseUrl = CacheHelper.getConfigValue(context, "BaseURL");
        // The ad's image field is joined to the BaseURL config value with File.separator, which is
        // a slash on Android, so the image field is read as a path relative to that base.
        String imageUrl = baseUrl + File.separator + ad.getImage();

        Picasso.with(context).load(imageUrl)
                .error(R.drawable.default_image).fit()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

        imageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image:
                AppUtils.openUrl(context, ad.getLink());
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }
}
