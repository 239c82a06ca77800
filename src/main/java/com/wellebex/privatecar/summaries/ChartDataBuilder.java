/*
 * Turns a list of daily StatementsGroup items into bar-chart input. getDateLabels formats each
 * group's date as an x-axis label, and createDataSets builds a trips series and a profit series.
 * Both walk the groups in list order, so label i and the bars at x-index i describe the same
 * group.
 */
package com.wellebex.privatecar.summaries;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.models.entities.StatementsGroup;
import com.wellebex.privatecar.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class ChartDataBuilder {

    private Context context;
    private List<StatementsGroup> groups;

    public ChartDataBuilder(Context context, List<StatementsGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public List<String> getDateLabels(String format) {
        List<String> labels = new ArrayList<>(groups.size());

        for (StatementsGroup group : groups) {
            String label = DateHelper.formatDate(group.getDate(), format);
            labels.add(label);
        }

        return labels;
    }

    public List<IBarDataSet> createDataSets() {
        List<BarEntry> tripsEntries = new ArrayList<>();
        List<BarEntry> profitEntries = new ArrayList<>();

        for (int i = 0; i < groups.size(); i++) {
            StatementsGroup group = groups.get(i);

            // The second argument is the x-index, which ties the entry to label i. For a group at
            // index 0 with 3 trips and a profit of 50, this gives the bars (3, 0) and (50, 0).
            BarEntry tripsEntry = new BarEntry(group.getTripCount(), i);
            BarEntry profitEntry = new BarEntry(group.getProfit(), i);

            tripsEntries.add(tripsEntry);
            profitEntries.add(profitEntry);
        }

        // Trips are drawn in blue and profit in red, and the legend names come from string
        // resources.
        BarDataSet tripsDataSet = new BarDataSet(tripsEntries, context.getString(R.string.trips));
        tripsDataSet.setColor(Color.BLUE);

        BarDataSet profitDataSet = new BarDataSet(profitEntries, context.getString(R.string.profit));
        profitDataSet.setColor(Color.RED);

        List<IBarDataSet> sets = new ArrayList<>();
        sets.add(tripsDataSet);
        sets.add(profitDataSet);

        return sets;
    }
}
