/*
 * Helpers that turn parallel arrays into an AChartEngine dataset and renderer for a line chart. A
 * single index i ties together a series' title, x and y values, color and point style.
 * buildRenderer must be called with at least as many lines as setChartSettings later gets, because
 * setChartSettings reads series renderers by index. Custom text labels placed at x = 1, 2 and so
 * on take the place of numeric x labels.
 */
package tw.alrodor.eg.android.myhealth;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class Drawing {
	/**
	 * Builds one series per title from xVal.get(i) and yVal.get(i); each x array's length sets the
	 * point count, so every y array must be at least that long.
	 */
	public XYMultipleSeriesDataset buildDataset(String[] titles,
			List<double[]> xVal, List<double[]> yVal) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		int length = titles.length;

		for (int i = 0; i < length; i++) {

			XYSeries series = new XYSeries(titles[i]);

			double[] xV = xVal.get(i);
			double[] yV = yVal.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {

				series.add(xV[k], yV[k]);

			}
			dataset.addSeries(series);
		}

		return dataset;

	}

	/**
	 * Adds one filled-point, 3-px-wide renderer per line, with color and style taken by index, so
	 * both arrays need at least lines entries. XLbs[0] is placed at x = 1, XLbs[1] at x = 2, and
	 * so on.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int lines, int[] linecolor, PointStyle[] style, String[] XLbs) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int i;
		for (i=0;i<lines;i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();		
			r.setColor(linecolor[i]);
			r.setPointStyle(style[i]);
			r.setFillPoints(true);
			r.setLineWidth(3);			
			renderer.addSeriesRenderer(r);
		}
		for(i=0;i<XLbs.length;i++) {
			renderer.addXTextLabel(1+i, XLbs[i]);
		}		
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor, float vector, int lines) {
		// Text sizes and margins scale by vector; for example, vector 1.5 gives labels 24, legend
		// 45 and margins {7, 60, 75, 7}, because the int cast truncates 7.5 to 7.
		renderer.setLabelsTextSize(16*vector);
		renderer.setLegendTextSize(30*vector);
		renderer.setLegendHeight(110);
		renderer.setMargins(new int[] { (int) (5*vector), (int) (40*vector), (int) (50*vector), (int) (5*vector)});
	    renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
	    renderer.setBackgroundColor(Color.TRANSPARENT);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setZoomEnabled(true);
		renderer.setAxisTitleTextSize(24*vector);
						
		for(int i=0;i<lines;i++) {			
			renderer.getSeriesRendererAt(i).setDisplayChartValues(true);
			renderer.getSeriesRendererAt(i).setChartValuesTextSize(20*vector);
		}		
		
		renderer.setXAxisMin(xMin);
		// The extra 1 on the x range leaves room after the last label position.
		renderer.setXAxisMax(xMax+1);
		renderer.setXLabelsColor(labelsColor);
		// Zero automatic x labels leaves only the text labels added in buildRenderer.
		renderer.setXLabels(0);
		
		renderer.setYTitle(yTitle,0);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		
		renderer.setYLabelsColor(0, labelsColor);
		renderer.setYLabels(10);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);
		renderer.setAxesColor(Color.DKGRAY);		
		
		renderer.setLabelsColor(labelsColor);
		renderer.setShowGrid(false);
		renderer.setGridColor(Color.WHITE);
		renderer.setPointSize(5*vector);
		renderer.setShowLegend(true);
		renderer.setPanEnabled(true, true);

	}

}
