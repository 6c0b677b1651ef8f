/*
 * Stand-in for achartengine's org.achartengine.GraphicalView (no registry reached here serves
 * achartengine): own code written from the app's calls. It draws a still line chart of the
 * dataset as the renderer says: background, margins, axes, X text labels, Y labels and title,
 * each series as a line with its points and values, and a legend of the series titles.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike the library's GraphicalView, which is built from a chart object and handles touch for
 * zoom and pan, this one takes the dataset and renderer directly and only draws, with no touch
 * handling.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLeft, mTop, mRight, mBottom;
    private double mXMin, mXMax, mYMin, mYMax;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = mRenderer;
        int w = getWidth(), h = getHeight();
        int[] m = r.getMargins();
        int legendHeight = !r.isShowLegend() ? 0 : r.getLegendHeight() > 0 ? r.getLegendHeight() : h / 5;
        mLeft = m[1];
        mTop = m[0];
        mRight = w - m[3];
        mBottom = h - m[2] - legendHeight;
        mXMin = r.getXAxisMin();
        mXMax = r.getXAxisMax();
        mYMin = r.getYAxisMin();
        mYMax = r.getYAxisMax();
        // A range of zero size (one record, or equal values) is widened around its value.
        if (mXMax == mXMin) { mXMin -= 1; mXMax += 1; }
        if (mYMax == mYMin) { mYMin -= 1; mYMax += 1; }

        mPaint.setStyle(Paint.Style.FILL);
        if (r.isApplyBackgroundColor()) {
            mPaint.setColor(r.getBackgroundColor());
            canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
            mPaint.setColor(r.getMarginsColor());
            canvas.drawRect(0, 0, w, mTop, mPaint);
            canvas.drawRect(0, mBottom, w, h, mPaint);
            canvas.drawRect(0, mTop, mLeft, mBottom, mPaint);
            canvas.drawRect(mRight, mTop, w, mBottom, mPaint);
        }

        // X labels: the text labels at their x, and numeric ones unless setXLabels(0).
        mPaint.setTextSize(r.getLabelsTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
            drawXLabel(canvas, e.getKey(), e.getValue());
        }
        for (double x : ticks(mXMin, mXMax, r.getXLabels())) {
            drawXLabel(canvas, x, label(x, mXMax - mXMin, r.getXLabels()));
        }

        // Y labels, with their tick marks (and grid lines when asked).
        float axisX = r.getYAxisAlign() == Paint.Align.RIGHT ? mRight : mLeft;
        mPaint.setTextAlign(r.getYLabelsAlign());
        for (double y : ticks(mYMin, mYMax, r.getYLabels())) {
            float py = py(y);
            if (r.isShowGrid()) {
                mPaint.setColor(r.getGridColor());
                canvas.drawLine(mLeft, py, mRight, py, mPaint);
            }
            mPaint.setColor(r.getAxesColor());
            canvas.drawLine(axisX - 4, py, axisX, py, mPaint);
            mPaint.setColor(r.getYLabelsColor());
            canvas.drawText(label(y, mYMax - mYMin, r.getYLabels()), axisX - 4, py - 2, mPaint);
        }

        mPaint.setColor(r.getAxesColor());
        mPaint.setStrokeWidth(1);
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, mPaint);
        canvas.drawLine(axisX, mTop, axisX, mBottom, mPaint);

        if (r.getYTitle() != null && r.getYTitle().length() > 0) {
            float tx = r.getAxisTitleTextSize(), ty = (mTop + mBottom) / 2;
            mPaint.setColor(r.getLabelsColor());
            mPaint.setTextSize(r.getAxisTitleTextSize());
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            canvas.rotate(-90, tx, ty);
            canvas.drawText(r.getYTitle(), tx, ty, mPaint);
            canvas.restore();
        }

        int count = Math.min(mDataset.getSeriesCount(), r.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            drawSeries(canvas, mDataset.getSeriesAt(i), r.getSeriesRendererAt(i));
        }

        if (r.isShowLegend()) {
            float size = r.getLegendTextSize();
            float x = mLeft, y = h - legendHeight + size * 1.5f;
            mPaint.setTextSize(size);
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < count; i++) {
                XYSeriesRenderer sr = r.getSeriesRendererAt(i);
                String title = mDataset.getSeriesAt(i).getTitle();
                float entry = size * 1.5f + mPaint.measureText(title);
                if (x > mLeft && x + entry > w) {
                    x = mLeft;
                    y += size * 1.3f;
                }
                mPaint.setColor(sr.getColor());
                mPaint.setStrokeWidth(sr.getLineWidth());
                canvas.drawLine(x, y - size / 3, x + size, y - size / 3, mPaint);
                drawPoint(canvas, sr, x + size / 2, y - size / 3);
                mPaint.setColor(r.getLabelsColor());
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(title, x + size * 1.5f, y, mPaint);
                x += entry + size;
            }
        }
    }

    private void drawXLabel(Canvas canvas, double x, String text) {
        if (x < mXMin || x > mXMax) return;
        float px = px(x);
        mPaint.setColor(mRenderer.getAxesColor());
        canvas.drawLine(px, mBottom, px, mBottom + 4, mPaint);
        mPaint.setColor(mRenderer.getXLabelsColor());
        // A label may hold several lines (the pages give year, month and day); empty ones are left out.
        float y = mBottom + mRenderer.getLabelsTextSize() * 4 / 3;
        for (String line : text.split("\n")) {
            if (line.length() == 0) continue;
            canvas.drawText(line, px, y, mPaint);
            y += mRenderer.getLabelsTextSize();
        }
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer sr) {
        int n = series.getItemCount();
        mPaint.setColor(sr.getColor());
        mPaint.setStrokeWidth(sr.getLineWidth());
        for (int k = 1; k < n; k++) {
            canvas.drawLine(px(series.getX(k - 1)), py(series.getY(k - 1)), px(series.getX(k)), py(series.getY(k)), mPaint);
        }
        for (int k = 0; k < n; k++) {
            drawPoint(canvas, sr, px(series.getX(k)), py(series.getY(k)));
        }
        if (sr.isDisplayChartValues()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(sr.getChartValuesTextSize());
            mPaint.setTextAlign(Paint.Align.CENTER);
            DecimalFormat format = new DecimalFormat("0.##");
            for (int k = 0; k < n; k++) {
                canvas.drawText(format.format(series.getY(k)), px(series.getX(k)),
                        py(series.getY(k)) - mRenderer.getPointSize() - 4, mPaint);
            }
        }
    }

    private void drawPoint(Canvas canvas, XYSeriesRenderer sr, float x, float y) {
        float s = mRenderer.getPointSize();
        PointStyle style = sr.getPointStyle();
        mPaint.setStyle(sr.isFillPoints() && style != PointStyle.X ? Paint.Style.FILL : Paint.Style.STROKE);
        if (style == PointStyle.CIRCLE) {
            canvas.drawCircle(x, y, s, mPaint);
        } else if (style == PointStyle.SQUARE) {
            canvas.drawRect(x - s, y - s, x + s, y + s, mPaint);
        } else if (style == PointStyle.X) {
            canvas.drawLine(x - s, y - s, x + s, y + s, mPaint);
            canvas.drawLine(x - s, y + s, x + s, y - s, mPaint);
        } else {
            Path path = new Path();
            if (style == PointStyle.TRIANGLE) {
                path.moveTo(x, y - s * 1.2f);
                path.lineTo(x - s * 1.2f, y + s);
                path.lineTo(x + s * 1.2f, y + s);
            } else {
                path.moveTo(x, y - s * 1.4f);
                path.lineTo(x + s * 1.4f, y);
                path.lineTo(x, y + s * 1.4f);
                path.lineTo(x - s * 1.4f, y);
            }
            path.close();
            canvas.drawPath(path, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    private float px(double x) {
        return (float) (mLeft + (x - mXMin) * (mRight - mLeft) / (mXMax - mXMin));
    }

    private float py(double y) {
        return (float) (mBottom - (y - mYMin) * (mBottom - mTop) / (mYMax - mYMin));
    }

    /** About `count` evenly spaced round values between min and max. */
    private static List<Double> ticks(double min, double max, int count) {
        List<Double> list = new ArrayList<Double>();
        if (count <= 0 || !(max > min)) return list;
        double step = step(max - min, count);
        for (double v = Math.ceil(min / step) * step; v <= max + step / 1000 && list.size() <= 2 * count; v += step) {
            list.add(v);
        }
        return list;
    }

    /** A round step (1, 2 or 5 times a power of ten) near range / count. */
    private static double step(double range, int count) {
        double raw = range / count, power = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / power;
        return (f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10) * power;
    }

    private static String label(double v, double range, int count) {
        int decimals = (int) Math.max(0, -Math.floor(Math.log10(step(range, count))));
        return String.format("%." + decimals + "f", v + 0.0);
    }
}
