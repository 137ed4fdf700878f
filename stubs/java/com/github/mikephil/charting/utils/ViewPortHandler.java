// Stand-in for MPAndroidChart's ViewPortHandler (3.0 beta): the chart's drawing area, handed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
