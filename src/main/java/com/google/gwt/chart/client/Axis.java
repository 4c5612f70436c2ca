package com.google.gwt.chart.client;

/**
 * Holds the data range, displayed range and ticks of a plot axis.
 */
public class Axis {
	
	//outer data range, axis can adapt to this
	Number datamin;
	/**
	 * Displayed range, which may differ from the data range datamin..datamax.
	 */
	Number min;
	Number datamax;
	Number max;
	
	double tickSize;
	Ticks ticks;

}
