// Stand-in for MPAndroidChart's YAxis (3.0 beta): a vertical axis, left or right.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
