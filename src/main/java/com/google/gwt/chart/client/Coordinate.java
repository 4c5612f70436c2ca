package com.google.gwt.chart.client;

/**
 * One point of a series, x and y in data units.
 */
public class Coordinate {

	public Number x;
	public Number y;

	public Coordinate(Number x, Number y) {
		this.x = x;
		this.y = y;
	}
}
