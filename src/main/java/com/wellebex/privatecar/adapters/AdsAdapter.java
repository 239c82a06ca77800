/*
 * Shows a list of ads in a RecyclerView, one row per Ad with its title, description and a visit
 * button. Rows are inflated once per holder and rebound by position. The button opens the ad's
 * link through a view intent, started from the context given at construction.
 */
package com.wellebex.privatecar.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.entities.Ad;
import com.wellebex.privatecar.utils.AppUtils;

import java.util.List;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdViewHolder> {
    Context context;
    List<Ad> ads;


    public AdsAdapter(Context context, List<Ad> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_ads_item, parent, false);

        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        // Declared final so the click listener created below captures the Ad bound at this moment;
        // a recycled holder gets a new listener on its next bind, which replaces the old one.
        final Ad ad = ads.get(position);

        holder.titleView.setText(ad.getTitle());
        holder.descView.setText(ad.getDescription());

        holder.visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ad.getLink();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The raw link passes through AppUtils.ensureHttp before parsing, and the
                // resulting Uri is the only data the implicit intent carries.
                intent.setData(Uri.parse(AppUtils.ensureHttp(url)));

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView ;
        Button visitButton;

        public AdViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            visitButton = (Button) itemView.findViewById(R.id.btn_visit);
        }
    }
}
