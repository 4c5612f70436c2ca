/*
 * Pairs a numeric tick value with the text label drawn for it.
 */
package com.google.gwt.chart.client;

/**
 *
 * Represents a tick mark that will be displayed on the graph
 */
public class Tick {

	private Number value;
	private String label;
	
	public Tick(Number value, String label) {
		this.value = value;
		this.label = label;
	}
	
	/**
	 * The label defaults to value.toString(), so 2.5 gives "2.5".
	 */
	public Tick(Number value) {
		this(value, value.toString());
	}
	
	public Tick(Tick tick) {
		this(tick.getValue(), tick.getLabel());
	}
	
	public Number getValue() {
		return value;
	}
	
	public String getLabel() {
		return label;
	}

	/**
	 * Orders by double value and casts the argument to Tick.
	 */
	public int compareTo(Object obj) {
		return Double.compare(value.doubleValue(), ((Tick)obj).getValue().doubleValue());
	}
	
}
