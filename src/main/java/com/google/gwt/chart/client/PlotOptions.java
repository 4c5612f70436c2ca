package com.google.gwt.chart.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.widgetideas.graphics.client.Color;

/**
 * Every field is public and mutable; each nested options object starts with the values set in its
 * constructor.
 */
public class PlotOptions {
    
    public LegendOptions legend = new LegendOptions();
    public static class LegendOptions {
    	public boolean show;
		public int noColumns;
		public AnnotationFormatter<String> labelFormatter;
		public Color labelBoxBorderColor;
		public Element container;
		public Direction position;
		public Color backgroundColor;
		public double backgroundOpacity;
		
		public LegendOptions() {
			show = true;
    	noColumns = 1;
    	labelFormatter = new AnnotationFormatter<String>() {
    		
    		public String format(String text) {
    			return text;
    		}
    	};
    	
    	// Colours are CSS colour strings; "#ccc" is the three-digit short hex form.
    	labelBoxBorderColor = new Color("#ccc");
    	container = null;
    	position = Direction.NE;
    	backgroundColor = null;
    	backgroundOpacity = 0.85;
			
		}
    }

    public AxisOptions xaxis = new AxisOptions();
    public AxisOptions yaxis = new AxisOptions();
    
    public static class AxisOptions {
    	public Ticks ticks;
    	public int noTicks ;
    	public AnnotationFormatter<Number> tickFormatter;
    	public Number tickDecimals;// no. of decimals, null means auto
    	public Number min;// min. value to show, null means set automatically
    	public Number max;// max. value to show, null means set automatically
    	public double autoscaleMargin;
    	
    	public AxisOptions() {
    		// Uses Number.toString, so a Double 2 shows as "2.0". tickDecimals is not applied by
    		// this formatter, and a null number throws NullPointerException.
    		tickFormatter = new AnnotationFormatter<Number>() {
    			// returns string of value provided
    			public String format(Number number) {
    				return number.toString();
    			}
    		};
    		ticks = null;
    		noTicks = 5;
    		tickDecimals = null;
    		min = null;
    		max = null;
    		// With a margin of 0, the range is not padded beyond the data.
    		autoscaleMargin = 0.0;
    			
    	}
    }
    
    public PointsOptions points = new PointsOptions();
    
    public static class PointsOptions {
    	public boolean show;
    	public int radius;
    	public int lineWidth;
    	public boolean fill;
    	public Color fillColor;
    	
    	public PointsOptions() {
    		show = false;
        radius = 3;
        lineWidth = 2; // in pixels
        fill = true;
        fillColor = new Color("#ffffff");
    	}
    }
    
    public LinesOptions lines = new LinesOptions();
    
    public static class LinesOptions {
    	public boolean show;
    	public int lineWidth;
    	public boolean fill;
    	public Color fillColor;
    	
    	public LinesOptions() {
    		show = false;
        lineWidth = 2; // in pixels
        fill = false;
        fillColor = null;
    	}
    }
    
  	/**
  	 * Matches the shadowSize that GlotrData gives a new series.
  	 */
  	public static final int DEFAULT_SHADOWSIZE = 4;
  	
    public int shadowSize = DEFAULT_SHADOWSIZE;
    
  public BarOptions bar = new BarOptions();

  public static class BarOptions {
  	public boolean show;
  	public int lineWidth;
  	public int barWidth;
  	public boolean fill;
  	public Color fillColor;
  	
  	public BarOptions() {
  		show = false;
      lineWidth = 2; // in pixels
      fill = true;
      fillColor = null;
      barWidth = 1;
  	}
  }
  
    public GridOptions grid = new GridOptions();
    
    public static class GridOptions {    	
        public Color color;
        public Color backgroundColor;
        public Color tickColor;
        public int labelMargin;
    	
    	public GridOptions() {
    		color = new Color("#545454");
        backgroundColor = null;
        tickColor = new Color("#dddddd");
        labelMargin = 3; // in pixels
    	}
    }

    public SelectionOptions selection = new SelectionOptions();
    public static class SelectionOptions {
    	public SelectionMode mode;
    	public Color color;
    	public int fps;
    	
    	public SelectionOptions() {
	    	// Takes a SelectionMode value or null.
	    	mode = null; // one of null, X, Y or XY
	    	color = new Color("#B6D9FF"); // selection box color
	    	fps = 10;
    	}
    }
    
	public MouseOptions mouse = new MouseOptions();
	public static class MouseOptions {
		public boolean track;
		public Direction position;// corner for displaying coordinates
		public AnnotationFormatter trackFormatter;// formatter for the text in the track box
    public int margin;// distance from the pointer that the box is displayed
    public Color color;// line color of points that are drawn when mouse comes near a datapoint
    public int trackDecimals;// decimals for the track values
    public int sensibility;// used to calculate the distance at which a datapoint is considered close enough
		public int radius;
		
		public MouseOptions() {
			track = false;
			trackFormatter = null;
    	position = Direction.SE;
      margin = 3;
      color = new Color("#ff3f19");
      trackDecimals = 1;
      sensibility = 2;
      radius = 3;
		}
	}
}
