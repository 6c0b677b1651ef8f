/*
 * Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (no registry
 * reached here serves achartengine): own code written from the app's calls; how a whole line
 * chart is drawn. The charts use one Y scale, so the scale arguments name scale 0 only.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A flat settings holder, whereas the library's renderer extends DefaultRenderer and keeps Y
 * settings per scale.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private float mLabelsTextSize = 10;
    private float mLegendTextSize = 12;
    private int mLegendHeight;
    private int[] mMargins = new int[] { 20, 30, 10, 20 };
    private int mMarginsColor = Color.TRANSPARENT;
    private int mBackgroundColor = Color.BLACK;
    private boolean mApplyBackgroundColor;
    private float mAxisTitleTextSize = 12;
    private double mXAxisMin, mXAxisMax = 1, mYAxisMin, mYAxisMax = 1;
    private int mXLabels = 5, mYLabels = 5;
    private int mXLabelsColor = Color.LTGRAY, mYLabelsColor = Color.LTGRAY;
    private String mYTitle = "";
    private Paint.Align mYLabelsAlign = Paint.Align.RIGHT, mYAxisAlign = Paint.Align.LEFT;
    private int mAxesColor = Color.LTGRAY, mLabelsColor = Color.LTGRAY, mGridColor = Color.GRAY;
    private boolean mShowGrid, mShowLegend = true;
    private float mPointSize = 3;

    public void addSeriesRenderer(XYSeriesRenderer renderer) { mRenderers.add(renderer); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }
    public int getSeriesRendererCount() { return mRenderers.size(); }

    /** Shows or hides the values beside the points of every series. */
    public void setDisplayChartValues(boolean display) {
        for (XYSeriesRenderer r : mRenderers) {
            r.setDisplayChartValues(display);
        }
    }

    public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
    public Map<Double, String> getXTextLabels() { return mXTextLabels; }
    public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
    public float getLabelsTextSize() { return mLabelsTextSize; }
    public void setLegendTextSize(float size) { mLegendTextSize = size; }
    public float getLegendTextSize() { return mLegendTextSize; }
    public void setLegendHeight(int height) { mLegendHeight = height; }
    public int getLegendHeight() { return mLegendHeight; }
    /** Top, left, bottom and right margins. */
    public void setMargins(int[] margins) { mMargins = margins; }
    public int[] getMargins() { return mMargins; }
    public void setMarginsColor(int color) { mMarginsColor = color; }
    public int getMarginsColor() { return mMarginsColor; }
    public void setBackgroundColor(int color) { mBackgroundColor = color; }
    public int getBackgroundColor() { return mBackgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { mApplyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return mApplyBackgroundColor; }
    public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }
    public float getAxisTitleTextSize() { return mAxisTitleTextSize; }
    public void setXAxisMin(double min) { mXAxisMin = min; }
    public double getXAxisMin() { return mXAxisMin; }
    public void setXAxisMax(double max) { mXAxisMax = max; }
    public double getXAxisMax() { return mXAxisMax; }
    public void setYAxisMin(double min) { mYAxisMin = min; }
    public double getYAxisMin() { return mYAxisMin; }
    public void setYAxisMax(double max) { mYAxisMax = max; }
    public double getYAxisMax() { return mYAxisMax; }
    /** Number of numeric X labels; 0 draws only the X text labels. */
    public void setXLabels(int count) { mXLabels = count; }
    public int getXLabels() { return mXLabels; }
    /** Approximate number of Y labels. */
    public void setYLabels(int count) { mYLabels = count; }
    public int getYLabels() { return mYLabels; }
    public void setXLabelsColor(int color) { mXLabelsColor = color; }
    public int getXLabelsColor() { return mXLabelsColor; }
    public void setYLabelsColor(int scale, int color) { mYLabelsColor = color; }
    public int getYLabelsColor() { return mYLabelsColor; }
    public void setYTitle(String title, int scale) { mYTitle = title; }
    public String getYTitle() { return mYTitle; }
    public void setYLabelsAlign(Paint.Align align) { mYLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return mYLabelsAlign; }
    public void setYAxisAlign(Paint.Align align, int scale) { mYAxisAlign = align; }
    public Paint.Align getYAxisAlign() { return mYAxisAlign; }
    public void setAxesColor(int color) { mAxesColor = color; }
    public int getAxesColor() { return mAxesColor; }
    /** Colour of the axis title and the legend text. */
    public void setLabelsColor(int color) { mLabelsColor = color; }
    public int getLabelsColor() { return mLabelsColor; }
    public void setShowGrid(boolean show) { mShowGrid = show; }
    public boolean isShowGrid() { return mShowGrid; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setPointSize(float size) { mPointSize = size; }
    public float getPointSize() { return mPointSize; }
    public void setShowLegend(boolean show) { mShowLegend = show; }
    public boolean isShowLegend() { return mShowLegend; }

    /** This stand-in draws a still chart: no zoom or pan gestures. */
    public void setZoomEnabled(boolean enabled) { }
    public void setPanEnabled(boolean x, boolean y) { }
}
