// Stand-in for MPAndroidChart's Legend (not served as a jar): where the series labels are drawn.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT, ABOVE_CHART_LEFT
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    public LegendPosition getPosition() {
        return position;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
