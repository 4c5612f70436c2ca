/*
 * Wraps a GWTCanvas drawing surface so callers can register mouse and click listeners on it. The
 * constructor subscribes the element to click and mouse events. onBrowserEvent then hands each
 * such event to the matching listener collection, passing client coordinates for move, down and
 * up. Width and height are read back from the element's inline style.
 */
package com.google.gwt.chart.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.ClickListenerCollection;
import com.google.gwt.user.client.ui.MouseListener;
import com.google.gwt.user.client.ui.MouseListenerCollection;
import com.google.gwt.user.client.ui.SourcesClickEvents;
import com.google.gwt.user.client.ui.SourcesMouseEvents;
import com.google.gwt.widgetideas.graphics.client.GWTCanvas;

/**
 * A GWTCanvas that adds mouse & click listeners onto the widget.
 */
public class Canvas extends GWTCanvas implements SourcesMouseEvents, SourcesClickEvents {
	private MouseListenerCollection mouseListeners = new MouseListenerCollection();
	private ClickListenerCollection clickListeners = new ClickListenerCollection();

	public Canvas() {
		// Without sinking these events the browser never delivers them to onBrowserEvent, so the
		// listeners would never fire.
		sinkEvents(Event.ONCLICK | Event.ONMOUSEDOWN | Event.ONMOUSEUP | Event.ONMOUSEOVER | Event.ONMOUSEOUT | Event.ONMOUSEMOVE);
	}

	public Canvas(int width, int height) {
		// Runs the no-arg constructor first so the events are sunk before the resize.
		this();
		resize(width, height);
	}
	
	@Override
	public void onBrowserEvent(Event e) {
		// Lets the base widget handle the event before the listeners are fired.
		super.onBrowserEvent(e);
		
		if (DOM.eventGetType(e) == Event.ONCLICK) {
			clickListeners.fireClick(this);
		} else if (DOM.eventGetType(e) == Event.ONMOUSEMOVE) {
			// Passes viewport-relative client coordinates unchanged, not positions within the
			// canvas.
			mouseListeners.fireMouseMove(this, e.getClientX(), e.getClientY());
		} else if (DOM.eventGetType(e) == Event.ONMOUSEDOWN) {
			mouseListeners.fireMouseDown(this, e.getClientX(), e.getClientY());
		} else if (DOM.eventGetType(e) == Event.ONMOUSEUP) {
			mouseListeners.fireMouseUp(this, e.getClientX(), e.getClientY());			
		} else if (DOM.eventGetType(e) == Event.ONMOUSEOVER) {
			mouseListeners.fireMouseEnter(this);
		} else if (DOM.eventGetType(e) == Event.ONMOUSEOUT) {
			mouseListeners.fireMouseLeave(this);
		}
	}
	
	/**
	 * @return the height of the canvas in pixels
	 */
	public int getHeight() {
	    // Reads the inline style height, so "300px" is stripped to "300" and parsed to 300. A
	    // non-numeric value such as "50%" makes parseInt throw NumberFormatException.
	    String height = DOM.getStyleAttribute(getElement(),"height");
	    if (height.endsWith("px")) {
	      height = height.substring(0,height.length() - 2);
	    }
	    return Integer.parseInt(height);
	}

	/**
	 * @return the width of the canvas in pixels
	 */
	public int getWidth() {
	    // Same parsing as getHeight, applied to the width style.
	    String width = DOM.getStyleAttribute(getElement(),"width");
	    if (width.endsWith("px")) {
	    	width = width.substring(0,width.length() - 2);
	    }
	    return Integer.parseInt(width);
	}
	
	/**
	 * @see com.google.gwt.user.client.ui.SourcesMouseEvents#addMouseListener(com.google.gwt.user.client.ui.MouseListener)
	 */
	public void addMouseListener(MouseListener m) {
		mouseListeners.add(m);
	}

	/**
	 * @see com.google.gwt.user.client.ui.SourcesMouseEvents#removeMouseListener(com.google.gwt.user.client.ui.MouseListener)
	 */
	public void removeMouseListener(MouseListener m) {
		mouseListeners.remove(m);
	}

	/**
	 * @see com.google.gwt.user.client.ui.SourcesClickEvents#addClickListener(com.google.gwt.user.client.ui.ClickListener)
	 */
	public void addClickListener(ClickListener c) {
		clickListeners.add(c);
	}

	/**
	 * @see com.google.gwt.user.client.ui.SourcesClickEvents#removeClickListener(ClickListener)
	 */	
	public void removeClickListener(ClickListener c) {
		clickListeners.remove(c);
	}	
	
}
