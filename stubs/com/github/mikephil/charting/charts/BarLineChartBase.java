// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls; own code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * Starts true here, whereas MPAndroidChart draws no grid background by default.
     */
    private boolean drawGridBackground = true;

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public boolean isDrawGridBackgroundEnabled() { return drawGridBackground; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
}
