// Stand-in for MPAndroidChart's AxisBase (3.0 beta): an axis's label text, spacing, lines and label formatter.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

public class AxisBase {
    float textSize = 10f;
    Typeface typeface;
    float granularity = 1f;
    boolean granularityEnabled;
    boolean drawAxisLine = true;
    boolean drawGridLines = true;
    AxisValueFormatter valueFormatter;

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setValueFormatter(AxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The label for a value: the formatter's text, else the value itself. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }

    public float getTextSize() {
        return textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** The step between labels: the granularity when it is enabled, else 1. */
    public float getLabelStep() {
        return granularityEnabled && granularity > 0 ? granularity : 1f;
    }
}
