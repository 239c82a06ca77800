/*
 * Shows the statement groups passed in through the intent as a bar chart above a vertical list.
 * onCreate unwraps the list once and hands the same list to ChartDataBuilder, which supplies the
 * chart's x labels and data sets, and to StatementsAdapter, which fills the list.
 */
package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.adapters.StatementsAdapter;
import com.wellebex.privatecar.models.entities.StatementsGroup;
import com.wellebex.privatecar.models.wrappers.SerializableListWrapper;
import com.wellebex.privatecar.summaries.ChartDataBuilder;

import java.util.List;

public class DriverStatementSearchResultActivity extends BaseActivity {
    private List<StatementsGroup> statementsGroups;
    private BarChart chart;
    private RecyclerView resultsView;
    private StatementsAdapter statementsAdapter;
    private ChartDataBuilder chartDataBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_statement_search_result);

        // The intent must carry a SerializableListWrapper under statements_groups, since the cast
        // result is used at once; the chart builder and the adapter then share this one list.
        statementsGroups = ((SerializableListWrapper) getIntent().getSerializableExtra("statements_groups")).getList();

        chartDataBuilder = new ChartDataBuilder(this, statementsGroups);
        chart = (BarChart) findViewById(R.id.chart);
        // X labels come from getDateLabels with the d/M pattern, and the data sets come from the
        // same builder over the same list, so labels and bars stay in step.
        BarData data = new BarData(chartDataBuilder.getDateLabels("d/M"), chartDataBuilder.createDataSets());
        chart.setData(data);
        chart.animateXY(1000, 1000);
        chart.getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Redraws the chart with the data, legend and axis settings applied above.
        chart.invalidate();

        resultsView = (RecyclerView) findViewById(R.id.rv_results);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        resultsView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        resultsView.addItemDecoration(dividerItemDecoration);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip a
        // relayout on each change.
        resultsView.setHasFixedSize(true);

        statementsAdapter = new StatementsAdapter(statementsGroups);
        resultsView.setAdapter(statementsAdapter);
    }
}
