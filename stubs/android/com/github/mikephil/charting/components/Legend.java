// Stand-in for MPAndroidChart's Legend (not served as a jar): the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        ABOVE_CHART_LEFT
    }

    public void setPosition(LegendPosition position) {
    }
}
