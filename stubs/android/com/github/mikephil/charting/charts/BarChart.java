// Stand-in for MPAndroidChart's BarChart (not served as a jar; a chart is a renderer): a View that keeps its
// BarData and draws plain grouped bars, the x labels and a legend; animateXY grows the bars in.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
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
    private float phaseX = 1f;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(true, durationMillisX);
        animatePhase(false, durationMillisY);
    }

    private void animatePhase(final boolean x, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x)
                    phaseX = (Float) animation.getAnimatedValue();
                else
                    phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float line = paint.getFontSpacing();
        paint.setColor(Color.BLACK);
        if (data == null) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        List<String> labels = data.getXVals();
        List<IBarDataSet> sets = data.getDataSets();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();

        // Legend: a colour square and the label of each series, above or below the chart.
        float legendY;
        if (legend.getPosition() == Legend.LegendPosition.ABOVE_CHART_LEFT) {
            legendY = top + line;
            top += line * 1.5f;
        } else {
            legendY = bottom;
            bottom -= line * 1.5f;
        }
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = left;
        for (IBarDataSet set : sets) {
            paint.setColor(set.getColor());
            canvas.drawRect(legendX, legendY - line * 0.7f, legendX + line * 0.7f, legendY, paint);
            legendX += line;
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), legendX, legendY, paint);
            legendX += paint.measureText(set.getLabel()) + line;
        }

        // X labels under or over the bars.
        float labelY;
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            labelY = bottom;
            bottom -= line * 1.5f;
        } else {
            labelY = top + line;
            top += line * 1.5f;
        }
        int groups = Math.max(1, labels.size());
        float groupWidth = (right - left) / groups;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i++)
            canvas.drawText(labels.get(i), left + groupWidth * (i + 0.5f), labelY, paint);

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
        int visibleGroups = (int) Math.ceil(labels.size() * phaseX);
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                if (entry.getXIndex() >= visibleGroups)
                    continue;
                float x = left + groupWidth * entry.getXIndex() + groupWidth * 0.1f + barWidth * s;
                float valueY = zeroY - entry.getVal() * scale * phaseY;
                canvas.drawRect(x, Math.min(valueY, zeroY), x + barWidth, Math.max(valueY, zeroY), paint);
            }
        }
    }
}
