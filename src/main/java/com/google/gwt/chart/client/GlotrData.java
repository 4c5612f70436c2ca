/*
 * Holds one plotted series: its points, color, label, shadow size, and per-series line, bar, point
 * and mouse options, each given a default by the constructor.
 */
package com.google.gwt.chart.client;

import com.google.gwt.widgetideas.graphics.client.Color;

import java.util.ArrayList;

public class GlotrData {

    public Color color;
    public ArrayList<Coordinate> data;
    public String label;
    public Number shadowSize;
    public PlotOptions.LinesOptions lines;
    public PlotOptions.MouseOptions mouse;
    public PlotOptions.BarOptions bars;
    public PlotOptions.PointsOptions points;
    
    public GlotrData() {
    	color = Color.BLACK;
    	label = "";
    	lines = new PlotOptions.LinesOptions();
    	mouse = new PlotOptions.MouseOptions();
    	bars = new PlotOptions.BarOptions();
    	points = new PlotOptions.PointsOptions();
    	shadowSize = 4;
    	data = new ArrayList<Coordinate>();
    }
    
    /**
     * Returns the live list, not a copy, so callers add points by mutating it.
     */
    public ArrayList<Coordinate> getData() {
    	return data;
    }
}
