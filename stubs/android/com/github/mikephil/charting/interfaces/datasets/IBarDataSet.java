// Stand-in for MPAndroidChart's IBarDataSet (not served as a jar): a coloured series of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    int getColor();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);
}
