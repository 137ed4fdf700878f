// Stand-in for MPAndroidChart's LineChart (3.0 beta): a plain chart view that keeps its data, axes and legend and draws the lines with their x labels, or the no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    /**
     * Both y axes can be set up but are never read in drawing, so no y labels or grid lines
     * appear, unlike MPAndroidChart, which draws them.
     */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = 0xfff7bd33;
    private String description;
    private boolean scaleYEnabled = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    /**
     * Kept but never drawn, unlike MPAndroidChart, which writes the description on the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stored and never read: this stub has no touch handling, so nothing zooms, unlike
     * MPAndroidChart, where the flag lets a pinch scale the y axis.
     */
    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    /** There is no zoom to undo: the chart always shows all its data. */
    public void fitScreen() {
        invalidate();
    }

    /** No animation: the chart is drawn complete at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getDataSets().isEmpty() || data.getDataSets().get(0).getValues().isEmpty()) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float margin = 24 * density;
        float left = margin, top = margin, right = getWidth() - margin, bottom = getHeight() - 2 * margin;
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        for (LineDataSet set : data.getDataSets()) {
            float lastX = 0, lastY = 0;
            boolean first = true;
            for (Entry e : set.getValues()) {
                float x = left + (e.getX() - minX) / spanX * (right - left);
                float y = bottom - (e.getY() - minY) / spanY * (bottom - top);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(1 * density);
                if (!first) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, 4 * density, paint);
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(x, y, 2 * density, paint);
                lastX = x;
                lastY = y;
                first = false;
            }
        }
        paint.setColor(0xff000000);
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTypeface(xAxis.getTypeface());
        float step = xAxis.getLabelStep();
        while ((maxX - minX) / step > 24) {
            step *= 2;
        }
        for (float v = (float) Math.ceil(minX / step) * step; v <= maxX; v += step) {
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - 4 * density : bottom + margin;
            canvas.drawText(xAxis.getFormattedLabel(v), left + (v - minX) / spanX * (right - left), labelY, paint);
        }
        // Only the first data set's label is written, with no colour form, unlike MPAndroidChart,
        // whose legend lists every data set.
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(null);
            paint.setTextSize(10 * density);
            paint.setColor(data.getDataSets().get(0).getColor());
            canvas.drawText(String.valueOf(data.getDataSets().get(0).getLabel()), left, getHeight() - 4 * density, paint);
        }
    }
}
