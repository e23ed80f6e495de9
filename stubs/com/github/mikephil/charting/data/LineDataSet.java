// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls; own code.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private boolean drawFilled;
    private int fillColor, circleColor;
    private float lineWidth = 1f, circleRadius = 8f, circleHoleRadius = 4f;

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { fillColor = color; }
    public float getLineWidth() { return lineWidth; }
    /**
     * Stored unchanged, whereas MPAndroidChart clamps it to 0.2 through 10 and converts dp to
     * pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public int getCircleColor() { return circleColor; }
    public void setCircleColor(int color) { circleColor = color; }
    public float getCircleRadius() { return circleRadius; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public float getCircleHoleRadius() { return circleHoleRadius; }
    public void setCircleHoleRadius(float radius) { circleHoleRadius = radius; }
}
