/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), which no registry serves:
 * only the members the app calls, keeping what they are given.
 */
package com.github.mikephil.charting.interfaces.datasets;

/** A line data set as the chart sees it. */
public interface ILineDataSet {
}
