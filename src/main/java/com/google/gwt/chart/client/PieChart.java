package com.google.gwt.chart.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.widgetideas.graphics.client.Color;
import com.google.gwt.widgetideas.graphics.client.GWTCanvas;
import com.google.gwt.widgets.client.SpanLabel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Class is the main controller for the PieChart that you use to draw and
 * interact with the chart. The PieChart is made up of Wedge objects.
 */

public class PieChart extends Widget {
  /**
   * Canvas sizes in pixels used by the no-argument constructor.
   */
  public static final int DEFAULT_HEIGHT = 300;

  public static final int DEFAULT_WIDTH = 300;

  /*
   * Inner class that holds the structure of a Wedge
   */
  public class Wedge {
    /**
     * Wedge is a non-static inner class, so creating one needs an enclosing PieChart, e.g.
     * chart.new Wedge(key, 5, "#f00").
     */
    private Color color;
    private SpanLabel display;
    private String key;
    /**
     * 0 means that redraw places the label at half the radius.
     */
    private int textoffset = 0;
    private double value;

    public Wedge() {

    }

    /**
     * @param key The key for the wedge
     * @param val The value of the wedge
     * @param color The color of this wedge
     */
    public Wedge(String key, double val, String color) {
      this();
      value = val;
      this.key = key;
      this.color = new Color(color);
      display = new SpanLabel(key);
    }

    /**
     * @return returns the color of this wedge
     */
    public Color getColor() {
      return color;
    }

    /**
     * @return returns the key, not the value, of this wedge
     */
    public String getKey() {
      return key;
    }

    /**
     * @return returns a SpanLabel with the key as its value, as a graphical
     * representation of this wedge
     */
    public SpanLabel getLabel() {
      return display;
    }

    /**
     * @return returns the text offset for the value indicator, edit this using
     * the "setTextOffset(int offset)" method
     */
    public int getTextOffset() {
      return textoffset;
    }

    /**
     * @return returns the size of this Wedge
     */
    public double getValue() {
      return value;
    }

    /**
     * Sets the color of the wedge
     * 
     * @param color the Color to set this wedge to
     */
    public void setColor(Color color) {
      this.color = color;
    }

    /**
     * Sets the number of pixels to offset the graphical representation of this
     * wedge
     * 
     * @param offset the amount of pixels to offset the indicators by
     */
    public void setTextOffset(int offset) {
      textoffset = offset;
    }

    /**
     * Sets the value for this wedge
     * 
     * @param val the new value for this wedge
     */
    public void setValue(double val) {
      if (wedges.get(key) == this) {
        total += val - value;
      }
      value = val;
    }
  }

  /**
   * DISABLED: no tracking. END: tracking is on and no batch is open. BEGIN: a batch is open and
   * every key added is recorded.
   */
  private enum UPDATESTATE {
    BEGIN, DISABLED, END
  }
  private GWTCanvas canvas;

  private Element div;

  /**
   * Wrapped in a Command so that update() can defer the redraw.
   */
  private Command redrawNow = new Command() {
    public void execute() {
      redraw();
    }
  };

  /**
   * Start angle in radians; 0 points along the positive x axis.
   */
  private double startRad = 0.0;

  /**
   * Sum of all wedge values, used to turn values into angles. It is kept in step by addWedge,
   * removeWedge, clearWedges and endUpdate.
   */
  private double total;

  private int radius;
  private ArrayList<String> updatedList = new ArrayList<String>();
  private UPDATESTATE updatestate = UPDATESTATE.DISABLED;
  private HashMap<String, Wedge> wedges = new HashMap<String, Wedge>();

  /**
   * Empty Constructor for PieChart that uses the default sizes defined in this
   * class
   */
  public PieChart() {
    this(DEFAULT_WIDTH, DEFAULT_HEIGHT);
  }

  /**
   * Constructor that allows the user to specify the size of the canvas
   * 
   * @param width the width of the PieChart
   * @param height the height of the PieChart
   */
  public PieChart(int width, int height) {

    canvas = new GWTCanvas(width, height);
    total = 0;
    // The radius does not depend on the canvas size: on a 300x300 canvas it leaves a 50px margin.
    radius = 100;

    div = DOM.createDiv();
    // The div is the widget's root element. The canvas is its child, and redraw appends the labels
    // next to it.
    setElement(div);
    div.appendChild(canvas.getElement());
  }

  /**
   * Adds the wedge to this PieChart, does not redraw by default. Call
   * <code>update()</code> when you want to redraw
   * 
   * @param w the wedge to add
   */
  public void addWedge(Wedge w) {
    addWedge(w, false);
  }

  /**
   * Adds the wedge to this PieChart
   * 
   * @param w the wedge to add
   * @param update boolean that if set to true will redraw the canvas when this
   * wedge is added
   */
  public void addWedge(Wedge w, boolean update) {
    // If it's going to replace something, remove that old value.
    if (wedges.get(w.getKey()) != null) {
      // The old value is subtracted so that total stays the sum. For example, replacing a 3 with a
      // 5 in a total of 10 gives 12, not 15.
      total -= wedges.get(w.getKey()).getValue();
    }
      wedges.put(w.getKey(), w);
      total += w.getValue();

    // Keys are recorded only while a batch is open; endUpdate keeps exactly the recorded wedges.
    if (updatestate == UPDATESTATE.BEGIN) {
      updatedList.add(w.getKey());
    }
    if (update) {
      redraw();
    }
  }
  
  /**
   *  beginUpdate()/endUpdate() - call when you do a large number of updates to the wedge
   *  model.  MAKE SURE YOU CALL endUpdate() else your wedges will be removed 
   */
  public void beginUpdate() {
    // A batch only opens when tracking is enabled and no batch is already open; otherwise the call
    // is ignored.
    if (updatestate != UPDATESTATE.END) {
      return;
    }
    updatestate = UPDATESTATE.BEGIN;
    // Each batch starts empty, so every wedge that should survive must be added again before
    // endUpdate.
    updatedList.clear();
  }
  
  /**
   * Clears all wedges from this Piechart
   */
  public void clearWedges() {
    total = 0;
    wedges.clear();
    // updatestate is left unchanged, so an open batch stays open with nothing recorded.
    updatedList.clear();
  }

  /**
   * Toggles the use of <code>beginUpdate()</code> / <code>endUpdate()</code>
   * @param enable when true enable this feature, false disables
   */
  public void enableUpdateTracking(boolean enable) {
    if (enable && updatestate == UPDATESTATE.DISABLED) {
      updatestate = UPDATESTATE.END;
    } else if (!enable && updatestate != UPDATESTATE.DISABLED) {
      // Disabling tracking closes an open batch first, which removes the wedges that were not
      // recorded.
      if (updatestate == UPDATESTATE.BEGIN) {
        endUpdate();
      }
      updatestate = UPDATESTATE.DISABLED;
    }
  }

  /**
   *  endUpdate() - finalize updates, removing wedges not updated since beginUpdate()
   */
  public void endUpdate() {
    if (updatestate != UPDATESTATE.BEGIN) {
      return;
    }
    updatestate = UPDATESTATE.END;
    // The keys are copied first, because removing from the map while iterating its keySet would
    // throw ConcurrentModificationException.
    String[] keys = new String[wedges.size()];
    keys = wedges.keySet().toArray(keys);
    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      if (!updatedList.contains(key)) {
        total -= wedges.remove(key).getValue();
      }
    }
  }

  /**
   * @return the height of the canvas in pixels
   */
  public int getHeight() {
    String height = DOM.getStyleAttribute(canvas.getElement(), "height");
    if (height.endsWith("px")) {
      height = height.substring(0, height.length() - 2);
    }
    // Needs an inline height such as "300px" or "300"; otherwise parseInt throws
    // NumberFormatException.
    return Integer.parseInt(height);
  }

  /**
   * @return returns the radius of the PieChart in pixels
   */
  public int getRadius() {
    return radius;
  }

  /**
   * @param key the key of the wedge to get
   * @return the wedge that has the passed in key
   */
  public Wedge getWedge(String key) {
    return wedges.get(key);
  }

  /**
   * @return the width of the canvas in pixels
   */
  public int getWidth() {
    String width = DOM.getStyleAttribute(canvas.getElement(), "width");
    if (width.endsWith("px")) {
      width = width.substring(0, width.length() - 2);
    }
    return Integer.parseInt(width);
  }

  /**
   * Redraws the canvas with the current wedge model / updates
   */
  private void redraw() {
    // if not updates done, remove items not updated for them
    if (updatestate == UPDATESTATE.BEGIN) {
      endUpdate();
    }

    canvas.clear();
    // Remove the labels added by an earlier draw, keeping only the canvas element.
    Element currElem = DOM.getFirstChild(this.getElement());
    Element nextElem;
    while (currElem != null) {
      // The next sibling is read before removal, because a removed node no longer links to its
      // siblings.
      nextElem = currElem.getNextSiblingElement();
      if (!currElem.equals(canvas.getElement())) {
        this.getElement().removeChild(currElem);
      }
      currElem = nextElem;
    }
    
    // no data case
    if (wedges.size() == 0) {
      // A fresh label is created on every redraw; the cleanup loop above removes it on the next
      // redraw.
      SpanLabel label = new SpanLabel("No Data Available");
      div.appendChild(label.getElement());
      label.getElement().getStyle().setProperty("position", "absolute");
      // The label is measured after it is appended, because a detached element has an offset width
      // of 0. Positions are page coordinates: the widget's page left, plus half its width, minus
      // half the label width.
      label.getElement().getStyle().setPropertyPx("left", 
          getAbsoluteLeft() + getWidth() / 2 - label.getOffsetWidth() / 2);
      label.getElement().getStyle().setPropertyPx("top", 
          getAbsoluteTop() + getHeight() / 2);
      
      return;
    }

    // draw wedges
    String[] keys = new String[wedges.size()];
    // Wedges are drawn in HashMap iteration order, not in insertion order.
    keys = wedges.keySet().toArray(keys);
    double currOffset = startRad;
    double centerx = getWidth() / 2.0;
    double centery = getHeight() / 2.0;
    for (int i = 0; i < keys.length; i++) {
      Wedge currWedge = wedges.get(keys[i]);
      canvas.beginPath();
      canvas.setFillStyle(currWedge.getColor());
      
      // Example: with values 1 and 3 the total is 4, so the wedges span π/2 and 3π/2 radians.
      double width = currWedge.getValue() / total * (2 * Math.PI);
      // false means clockwise. The canvas y axis points down, so angles increase clockwise on
      // screen, starting from startRad.
      canvas.arc(centerx, centery, radius, currOffset, width + currOffset, false);

      // Joining the arc to the centre before closing makes a pie slice rather than a chord
      // segment.
      canvas.lineTo(centerx, centery);
      canvas.closePath();
      canvas.fill();
      SpanLabel label = currWedge.getLabel();
      Element elem = label.getElement();
      int textoffset = currWedge.getTextOffset();
      if (textoffset == 0) {
        // For example, a radius of 100 puts the label 50px from the centre.
        textoffset = radius / 2;
      }
      div.appendChild(elem);
      // The label goes at the wedge's middle angle. For a wedge from 0 to π/2 with offset 50, that
      // is (35.4, 35.4), right of and below the centre. This sets the label's top-left corner, not
      // its centre.
      double textxoffset = Math.cos(currOffset + width / 2.0) * textoffset;
      double textyoffset = Math.sin(currOffset + width / 2.0) * textoffset;
      elem.getStyle().setProperty("position", "absolute");
      elem.getStyle().setPropertyPx("left", (int) (getAbsoluteLeft() + centerx
              + textxoffset));
      elem.getStyle().setPropertyPx("top", (int) (getAbsoluteTop() + centery
              + textyoffset));
      // Keeps the labels stacked above the canvas.
      elem.getStyle().setProperty("zIndex", "2");
      // Each wedge starts where the previous one ended; after the last wedge the angle is startRad
      // + 2π.
      currOffset += width;
    }
  }

  /**
   * Removes a wedge and returns the value that was removed so you can still
   * interact with it if you desire
   * 
   * @param key the key of the wedge to remove
   * @return the Wedge that was removed
   */
  public Wedge removeWedge(String key) {
    // Returns null for an unknown key, and total is left unchanged.
    Wedge w = wedges.remove(key);
    if (w != null) {
      total -= w.getValue();
    }
    if (w != null && updatestate == UPDATESTATE.BEGIN) {
      // The key is also dropped from the batch record, so a later re-add within the batch
      // registers it again.
      updatedList.remove(key);
    }
    return w;
  }

  /**
   * Resizes the canvas. You must call <code>update()</code> immediately
   * after if you want to see this call in effect
   * 
   * @param width the new width of the PieChart
   * @param height the new height for the PieChart
   */
  public void resize(int width, int height) {
    // The radius is not scaled with the new size.
    canvas.resize(width, height);
  }

  /**
   * Sets the radius used when the pie chart is drawn
   * 
   * @param radius the new radius in pixels for the pie chart, 100 is default
   */
  public void setRadius(int radius) {
    this.radius = radius;
  }

  /**
   * Updates the PieChart to reflect recent changes made to this chart,
   * including adding a Wedge or changing the value/color of a Wedge
   */
  public void update() {
    // The redraw runs after the current event handling returns. Each call queues another redraw.
    DeferredCommand.addCommand(redrawNow);
  }
}
