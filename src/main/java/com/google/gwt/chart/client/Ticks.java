package com.google.gwt.chart.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * A data set of Tick objects
 */
public class Ticks {
	
	private Tick min;
	private Tick max;
	/**
	 * With distinct min and max objects, min stays first and max last. The other ticks sit between
	 * them in insertion order, not sorted by value.
	 */
	private ArrayList<Tick> ticks;

	public Ticks() {
		// Two separate objects, so indexOf finds different positions for min and max.
		this(new Tick(0, "0"), new Tick(0, "0"));
	}
	
	public Ticks(Number min, Number max) {
		this(new Tick(min, min.toString()), new Tick(max, max.toString()));
	}
	
	public Ticks(Tick min, Tick max) {
		ticks = new ArrayList<Tick>();
		this.min = min;
		this.max = max;
		ticks.add(min);
		ticks.add(max);
	}
	
	
	/**
	 * @return the current min Tick
	 */
	public Tick getMin() {
		return min;
	}
	
	/**
	 * @return the current max Tick
	 */
	public Tick getMax() {
		return max;
	}
	
	/**
	 * Adds a tick to the current tick set, just before the max tick.
	 * @param tick a Tick to add into the set
	 */
	public void addTick(Tick tick) {
		// indexOf uses equals, which Tick leaves as identity, so max must be the exact stored
		// object. Example: [min, max] plus a gives [min, a, max].
		ticks.add(ticks.indexOf(max), tick);
	}
	
	public int getSize() {
		return ticks.size();
	}
	
	/**
	 * @return an unmodifiable List of the current Ticks in the set
	 */
	public List<Tick> getTicks() {
		return Collections.unmodifiableList(ticks);
	}

	/**
	 * Sets the tick that will replace the current mininum value
	 */
	public void setMin(Tick min) {
		ticks.set(ticks.indexOf(this.min), min);
		this.min = min;
	}
	
	/**
	 * Sets the tick that will replace the current maximum value
	 */
	public void setMax(Tick max) {
		ticks.set(ticks.indexOf(this.max), max);
		this.max = max;
	}
	
	
}
