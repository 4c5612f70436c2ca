/*
 * Names selection modes; SelectionOptions.mode holds one of these or null.
 */
package com.google.gwt.chart.client;

public enum SelectionMode {
	X, Y, XY
}
