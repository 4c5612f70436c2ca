package com.common.client.data;

import java.io.Serializable;

/**
 * One item of a chart as the client lists it beside the picture: its key (what a click on it
 * selects), its label, its value and the colour it was drawn in.
 */
public class ChartStatisticInfo implements Serializable {

    /**
     * The keys of the agent status chart.
     */
    public enum KeyTypes {
	AGENT_OFFLINE, AGENT_ONLINE, AGENT_ONLINE_NO_UI
    }

    /**
     * A colour as red, green and blue, each 0 to 255.
     */
    public static class RGB implements Serializable {

	private int _r;
	private int _g;
	private int _b;

	public RGB() {
	}

	public RGB(int r, int g, int b) {
	    _r = r;
	    _g = g;
	    _b = b;
	}

	public int getR() {
	    return _r;
	}

	public int getG() {
	    return _g;
	}

	public int getB() {
	    return _b;
	}
    }

    private Comparable _key;
    private String _label;
    private Number _value;
    private RGB _color;

    public Comparable getKey() {
	return _key;
    }

    public void setKey(Comparable key) {
	_key = key;
    }

    public String getLabel() {
	return _label;
    }

    public void setLabel(String label) {
	_label = label;
    }

    public Number getValue() {
	return _value;
    }

    public void setValue(Number value) {
	_value = value;
    }

    public RGB getColor() {
	return _color;
    }

    public void setColor(int r, int g, int b) {
	_color = new RGB(r, g, b);
    }
}
