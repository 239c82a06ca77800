// Stand-in for MPAndroidChart's BarChart (not served as a jar; a chart is a renderer): a View that keeps its
// BarData and draws plain grouped bars (no legend, labels or animation).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends View {

    private BarData data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null)
            return;
        // The Legend and XAxis settings are kept but never read here, and no axes or grid lines
        // are drawn, whereas MPAndroidChart's BarChart draws them from those settings.
        List<IBarDataSet> sets = data.getDataSets();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float groupWidth = (getWidth() - getPaddingRight() - left) / Math.max(1, data.getXVals().size());

        // Bars: one per series in each group, scaled between the lowest and highest value (and zero).
        float min = 0f;
        float max = 0f;
        for (IBarDataSet set : sets)
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getVal());
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
        if (max == min)
            max = min + 1f;
        float scale = (bottom - top) / (max - min);
        float zeroY = bottom + min * scale;
        float barWidth = groupWidth * 0.8f / Math.max(1, sets.size());
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float x = left + groupWidth * entry.getXIndex() + groupWidth * 0.1f + barWidth * s;
                float valueY = zeroY - entry.getVal() * scale;
                canvas.drawRect(x, Math.min(valueY, zeroY), x + barWidth, Math.max(valueY, zeroY), paint);
            }
        }
    }
}
