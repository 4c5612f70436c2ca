package com.google.gwt.chart.client;

//compass directions, used e.g. to position the legend
public enum Direction {
	/**
	 * Declaration order runs clockwise around the compass, starting from north.
	 */
	N,
	NE,
	E,
	SE,
	S,
	SW,
	W,
	NW
}
