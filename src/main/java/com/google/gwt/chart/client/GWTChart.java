/*
 * On module load, builds a demo chart with one series of thirty points. The x values run from 0 to
 * 29 and each y is random in [0, 1). The Plot is added to the page, then drawn.
 */
package com.google.gwt.chart.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class GWTChart implements EntryPoint {
	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
			GlotrData data = new GlotrData();
			ArrayList<Coordinate> points = data.getData();
	    	for (int i = 0; i < 30; i++) {
	    		points.add(new Coordinate(i, Math.random()));
	    	}
	    	Plot p = new Plot();
	    	p.addSeries(data);
	    	RootPanel.get().add(p);
	    	p.draw();
	}
}
