// Stand-in for MPAndroidChart's XAxis (not served as a jar): the stand-in chart draws no x labels.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
