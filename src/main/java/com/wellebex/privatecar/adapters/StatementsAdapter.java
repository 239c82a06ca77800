/*
 * Shows grouped statement results, one row per StatementsGroup with its date, trip count and
 * profit. The date cell stacks the weekday from DateHelper above the date formatted as
 * day-month-year.
 */
package com.wellebex.privatecar.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.entities.StatementsGroup;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.DateHelper;

import java.util.List;

public class StatementsAdapter extends RecyclerView.Adapter<StatementsAdapter.StatementViewHolder> {

    private List<StatementsGroup> groups;

    public StatementsAdapter(List<StatementsGroup> groups) {
        this.groups = groups;
    }

    @Override
    public StatementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_statement_search_result_item, parent, false);

        return new StatementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatementViewHolder holder, int position) {
        StatementsGroup group = groups.get(position);

        String day = DateHelper.getDayOfWeek(group.getDate());
        String date = DateHelper.formatDate(group.getDate(), "d-M-yyyy");

        // The newline puts weekday and date on two lines in the same TextView, and the d-M-yyyy
        // pattern leaves day and month unpadded.
        String dateText = day + "\n" + date;

        holder.dateView.setText(dateText);
        // Converted to a String first, since an int passed to setText is taken as a string
        // resource id.
        holder.tripsView.setText(String.valueOf(group.getTripCount()));
        holder.profitView.setText(AppUtils.formatNumber(group.getProfit()));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Public fields let code outside the adapter reach the three text views of a row.
     */
    public static class StatementViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView tripsView;
        public TextView profitView;

        public StatementViewHolder(View view) {
            super(view);
            this.dateView = (TextView) view.findViewById(R.id.tv_date);
            this.tripsView = (TextView) view.findViewById(R.id.tv_trips);
            this.profitView = (TextView) view.findViewById(R.id.tv_profit);
        }
    }
}
