/*
 * Maps a chart axis value to a text label by treating the value as an index into the label array
 * given at construction.
 */
package com.torterex.android.utils;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    private String[] xLabels;
    private BarLineChartBase<?> chart;

    public DayAxisValueFormatter(String[] xLabels, BarLineChartBase<?> chart) {
        this.chart = chart;
        this.xLabels = xLabels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates toward zero, so 2.7 picks xLabels[2]; any index outside 0..length-1
        // gives an empty label.
        int index = (int) value;
        return (index < 0 || index >= xLabels.length) ? "" : xLabels[index];
    }
}
