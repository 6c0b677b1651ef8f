/*
 * Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (no registry reached here
 * serves achartengine): own code written from the app's calls; how one series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int mColor = Color.BLUE;
    /**
     * Defaults to CIRCLE, while the library's XYSeriesRenderer starts at PointStyle.POINT, which
     * the PointStyle enum here lacks.
     */
    private PointStyle mPointStyle = PointStyle.CIRCLE;
    private boolean mFillPoints;
    private float mLineWidth = 1;
    private boolean mDisplayChartValues;
    private float mChartValuesTextSize = 10;

    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public void setPointStyle(PointStyle style) { mPointStyle = style; }
    public PointStyle getPointStyle() { return mPointStyle; }
    public void setFillPoints(boolean fill) { mFillPoints = fill; }
    public boolean isFillPoints() { return mFillPoints; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setDisplayChartValues(boolean display) { mDisplayChartValues = display; }
    public boolean isDisplayChartValues() { return mDisplayChartValues; }
    public void setChartValuesTextSize(float size) { mChartValuesTextSize = size; }
    public float getChartValuesTextSize() { return mChartValuesTextSize; }
}
