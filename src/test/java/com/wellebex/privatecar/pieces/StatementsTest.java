package com.wellebex.privatecar.pieces;

import android.app.Activity;
import android.content.Intent;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.TestSupport;
import com.wellebex.privatecar.activities.DriverStatementSearchResultActivity;
import com.wellebex.privatecar.models.entities.Statement;
import com.wellebex.privatecar.models.entities.StatementsGroup;
import com.wellebex.privatecar.models.wrappers.SerializableListWrapper;
import com.wellebex.privatecar.summaries.ChartDataBuilder;
import com.wellebex.privatecar.summaries.StatementGrouper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatementsTest {

    @Test
    public void searchResultChartsAndListsOneSortedGroupPerDay() {
        // Same day at 09:10 and 18:45; same day of month in another month and another year.
        Statement[] statements = new Gson().fromJson("[{createdAt:'2024-03-05 09:10:00',profit:10},"
                + "{createdAt:'2024-02-05 12:30:00',profit:4},{createdAt:'2024-03-05 18:45:00',profit:20.25},"
                + "{createdAt:'2023-03-05 08:00:00',profit:1.5}]", Statement[].class);
        List<StatementsGroup> groups = new StatementGrouper(Arrays.asList(statements)).groupByDay();
        Intent intent = new Intent(TestSupport.app(), DriverStatementSearchResultActivity.class).putExtra("statements_groups",
                new SerializableListWrapper<>(groups));
        Activity screen = Robolectric.buildActivity(DriverStatementSearchResultActivity.class, intent).setup().get();

        ChartDataBuilder chart = new ChartDataBuilder(screen, groups);
        assertEquals("[5/3, 5/2, 5/3]", chart.getDateLabels("d/M").toString());
        StringBuilder bars = new StringBuilder();
        for (IBarDataSet set : chart.createDataSets()) {
            bars.append('|');
            for (int i = 0; i < set.getEntryCount(); i++)
                bars.append(' ').append(set.getEntryForIndex(i).getXIndex()).append(':').append(set.getEntryForIndex(i).getVal());
        }
        assertEquals("| 0:1.0 1:1.0 2:2.0| 0:1.5 1:4.0 2:30.25", bars.toString());

        List<String> rows = new ArrayList<>();
        TestSupport.collectTexts(screen.findViewById(R.id.rv_results), rows);
        assertEquals(Arrays.asList("Sunday\n5-3-2023", "1", "1.5", "Monday\n5-2-2024", "1", "4",
                "Tuesday\n5-3-2024", "2", "30.25"), rows);
    }
}
