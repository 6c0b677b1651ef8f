/*
 * Stand-in for achartengine's org.achartengine.chart.PointStyle (no registry reached here serves
 * achartengine): own code written from the app's calls, with the point shapes the charts use.
 */
package org.achartengine.chart;

public enum PointStyle {
    /**
     * Lacks achartengine's POINT constant.
     */
    X, CIRCLE, TRIANGLE, SQUARE, DIAMOND
}
