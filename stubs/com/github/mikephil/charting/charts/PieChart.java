// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls; own code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues, drawHoleEnabled = true, drawEntryLabels = true, drawCenterText = true, rotationEnabled = true;
    private int holeColor, transparentCircleColor, transparentCircleAlpha, centerTextColor;
    /**
     * Both radii and the angle start at 0 here. In MPAndroidChart the hole radius starts at 50
     * percent, the transparent circle at 55 percent, and the rotation angle at 270.
     */
    private float holeRadius, transparentCircleRadius, rotationAngle, centerTextSize, centerTextOffsetX, centerTextOffsetY;
    private CharSequence centerText = "";

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public boolean isUsePercentValuesEnabled() { return usePercentValues; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public boolean isDrawHoleEnabled() { return drawHoleEnabled; }
    public void setDrawHoleEnabled(boolean enabled) { drawHoleEnabled = enabled; }
    public int getHoleColor() { return holeColor; }
    public void setHoleColor(int color) { holeColor = color; }
    public int getTransparentCircleColor() { return transparentCircleColor; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public int getTransparentCircleAlpha() { return transparentCircleAlpha; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public float getTransparentCircleRadius() { return transparentCircleRadius; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public boolean isDrawEntryLabelsEnabled() { return drawEntryLabels; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    public float getRotationAngle() { return rotationAngle; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public boolean isDrawCenterTextEnabled() { return drawCenterText; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    public CharSequence getCenterText() { return centerText; }
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; }
    public int getCenterTextColor() { return centerTextColor; }
    public void setCenterTextColor(int color) { centerTextColor = color; }
    public float getCenterTextSize() { return centerTextSize; }
    public void setCenterTextSize(float size) { centerTextSize = size; }
    public float[] getCenterTextOffset() { return new float[] { centerTextOffsetX, centerTextOffsetY }; }
    public void setCenterTextOffset(float x, float y) { centerTextOffsetX = x; centerTextOffsetY = y; }
}
