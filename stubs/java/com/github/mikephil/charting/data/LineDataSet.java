// Stand-in for MPAndroidChart's LineDataSet (3.0 beta): the entries of one line, its label and colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = 0xff8ceaff;
    private int valueTextColor = 0xff000000;
    private int circleColor = 0xff8ceaff;
    private int circleColorHole = 0xffffffff;
    private boolean highlightEnabled = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getValues() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * This colour is stored but never read in this stub, while the library uses it to draw each
     * entry's value label.
     */
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public int getCircleColorHole() {
        return circleColorHole;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }
}
