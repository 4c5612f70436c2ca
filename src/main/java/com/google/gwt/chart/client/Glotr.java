/*
 * Holds a single public static counter, plotCnt, shared program-wide.
 */
package com.google.gwt.chart.client;

public class Glotr {
	
	public static int plotCnt = 0;
	
}
