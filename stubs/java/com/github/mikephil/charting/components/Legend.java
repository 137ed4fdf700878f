// Stand-in for MPAndroidChart's Legend (3.0 beta): whether the chart shows the labels of its data sets.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
