/*
 * Lists a customer's trips in a RecyclerView, showing for each one the trip code, pickup and
 * destination addresses, fare with the currency label, and date. Each field is copied from the
 * CustomerTrip at the bound position, and the context is used only to read the currency string.
 */
package com.wellebex.privatecar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.responses.CustomerTrip;
import com.wellebex.privatecar.utils.DateHelper;

import java.util.List;

public class RidesAdapter extends RecyclerView.Adapter<RidesAdapter.RideViewHolder> {
    private Context context;
    private List<CustomerTrip> trips;

    public RidesAdapter(Context context, List<CustomerTrip> trips) {
        this.context = context;
        this.trips = trips;
    }

    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_rides_item, parent, false);

        return new RideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RideViewHolder holder, int position) {
        CustomerTrip trip = trips.get(position);

        holder.rideNumberView.setText(String.valueOf(trip.getCode()));
        holder.pickupView.setText(trip.getPickupaddress());
        holder.dropOffView.setText(trip.getDestinationaddress());
        // Fare and currency are joined with one space, so a fare of 25 shows as 25 followed by the
        // currency string.
        holder.priceView.setText(trip.getFare() + " " + context.getString(R.string.currency));

        // In the usual date-pattern syntax the stored value is read with a 12-hour hh field and
        // rendered as an unpadded day, an abbreviated month name and a four-digit year.
        String formattedDate = DateHelper.reformatDate(trip.getDate(), "yyyy-MM-dd hh:mm:ss", "d MMM yyyy");
        holder.dateView.setText(formattedDate + "");
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }


    /**
     * Static holder that caches the five text views so that binding does no view lookups.
     */
    public static class RideViewHolder extends RecyclerView.ViewHolder {
        TextView rideNumberView;
        TextView pickupView;
        TextView dropOffView;
        TextView priceView;
        TextView dateView;

        public RideViewHolder(View itemView) {
            super(itemView);

            this.rideNumberView = (TextView) itemView.findViewById(R.id.tv_ride_number);
            this.pickupView = (TextView) itemView.findViewById(R.id.tv_pickup_address);
            this.dropOffView = (TextView) itemView.findViewById(R.id.tv_drop_off_address);
            this.priceView = (TextView) itemView.findViewById(R.id.tv_price);
            this.dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
