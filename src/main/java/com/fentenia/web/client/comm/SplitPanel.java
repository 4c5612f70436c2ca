/*
 * Lays out a main panel in the centre of a border layout and a secondary container on one chosen
 * side. A thin clickable bar between them collapses and restores the secondary side. The bar sits
 * inside the secondary container, on its edge facing the main panel. refreshSplit does the
 * toggling: it resizes the secondary region between its remembered size and the bar width, swaps
 * the bar's style class, and for left or top alignment hides or shows the secondary widget.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class SplitPanel extends ContentPanel {

	/**
	 * Width or height of the bar in pixels, and also the size the secondary region shrinks to when
	 * collapsed.
	 */
	protected static final int splitbarSize = 10;

	protected Label splitbar;

	protected ContentPanel _main;
	protected LayoutContainer _secondaryContainer;

	public enum SplitAlignment {
		LEFT, RIGHT, TOP, BOTTOM
	}

	/**
	 * Size to restore the secondary region to; it starts as the constructor value and, after a
	 * collapse, holds the pixel extent measured just before it.
	 */
	private float size = 0.6f;

	private Widget _secondaryWidget;

	private SplitAlignment _alignment = SplitAlignment.BOTTOM;

	BorderLayoutData secondaryData;

	public SplitPanel() {
		this(SplitAlignment.BOTTOM);
	}

	public SplitPanel(SplitAlignment alignment) {
		this(alignment, 0.6f);
	}
	
	public SplitPanel(SplitAlignment alignment, float size) {
		super();
		this.size = size;
		
		setHeaderVisible(false);
		setLayout(new BorderLayout());

		// Must be set before getSplitbarStyle is called below, since that method reads it to pick
		// the side prefix.
		_alignment = alignment;
		_secondaryContainer = new LayoutContainer(new BorderLayout());

		splitbar = new Label();
		final String splitbarStyle = getSplitbarStyle(true);
		splitbar.setStyleName(splitbarStyle);
		BorderLayoutData splitbarData;

		// Each case puts the secondary region on the chosen side and the bar on the opposite edge
		// of the secondary container; for example, BOTTOM puts the region SOUTH and the bar NORTH
		// within it.
		switch (alignment) {
		case LEFT:
			splitbar.setWidth("" + splitbarSize);
			secondaryData = new BorderLayoutData(LayoutRegion.WEST, size);
			splitbarData = new BorderLayoutData(LayoutRegion.EAST, splitbarSize);
			_secondaryContainer.add(splitbar, splitbarData);
			break;
		case RIGHT:
			splitbar.setWidth("" + splitbarSize);
			secondaryData = new BorderLayoutData(LayoutRegion.EAST, size);
			splitbarData = new BorderLayoutData(LayoutRegion.WEST,
					splitbarSize);
			_secondaryContainer.add(splitbar, splitbarData);
			break;
		case BOTTOM:
			splitbar.setHeight("" + splitbarSize);
			secondaryData = new BorderLayoutData(LayoutRegion.SOUTH, size);
			splitbarData = new BorderLayoutData(LayoutRegion.NORTH,
					splitbarSize);
			_secondaryContainer.add(splitbar, splitbarData);
			break;
		case TOP:
			secondaryData = new BorderLayoutData(LayoutRegion.NORTH, size);
			splitbar.setHeight("" + splitbarSize);
			splitbarData = new BorderLayoutData(LayoutRegion.SOUTH,
					splitbarSize);
			_secondaryContainer.add(splitbar, splitbarData);
			break;
		default:
			break;
		}

		secondaryData.setMargins(new Margins(0));
		// Split lets the user drag the region boundary as well as collapse it by clicking the bar.
		secondaryData.setSplit(true);

		splitbar.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				refreshSplit();
			}
		});

		_main = new ContentPanel(new FitLayout());
		_main.setHeaderVisible(false);
		_main.setBorders(false);
		_main.setBodyBorder(false);
		BorderLayoutData data = new BorderLayoutData(LayoutRegion.CENTER);
		data.setMargins(new Margins(0));
		add(_main, data);

		_secondaryContainer.addListener(Events.Resize, new Listener<ComponentEvent>(){
			
			@Override
			public void handleEvent(ComponentEvent be) {
				// After a resize to over 20 px along the split axis, such as a drag, the bar gets
				// the "collapse" style again.
				if(getSecondaryExtent()>20)
					splitbar.setStyleName(splitbarStyle);
			}
			
		});
		add(_secondaryContainer, secondaryData);
		
	}

	private String getSplitbarStyle(boolean collapsed) {
		String baseStyle = "splitter-collapse-bar";
		switch (_alignment) {
		case LEFT:
			baseStyle = collapsed?"l-splitter-collapse-bar":"l-splitter-expand-bar";
			break;
		case RIGHT:
			baseStyle = collapsed ?"r-splitter-collapse-bar":"r-splitter-expand-bar";
			break;
		case BOTTOM:
			baseStyle = collapsed ?"b-splitter-collapse-bar":"b-splitter-expand-bar";
			break;
		case TOP:
			baseStyle = collapsed ?"t-splitter-collapse-bar":"t-splitter-expand-bar";
			break;
		default:
			break;
		}
		// For example, collapsed on the right gives "x-splitter-bar r-splitter-collapse-bar".
		return "x-splitter-bar " + baseStyle;
	}

	public void setSecondarySize(float size) {
		this.size = size;
		// Changes only the region data; it does not run a layout itself.
		secondaryData.setSize(size);
	}

	public void setMainWidget(Widget widget) {
		// Replaces whatever the main panel held; passing null just empties it.
		_main.removeAll();
		if (widget != null) {
			_main.add(widget);
		}
	}

	public void setSecondaryWidget(Widget widget) {
		if (_secondaryWidget != null) {
			// The previous widget is removed first, so at most one widget occupies the secondary
			// container's centre.
			_secondaryContainer.remove(_secondaryWidget);
		}
		_secondaryWidget = widget;
		if (widget != null) {
			BorderLayoutData data = new BorderLayoutData(LayoutRegion.CENTER);
			_secondaryContainer.add(widget, data);
			_secondaryContainer.layout();
		}
	}

	public ContentPanel getTopPanel() {
		return _main;
	}

	public LayoutContainer getSecondaryContainer() {
		return _secondaryContainer;
	}

	/**
	 * Measures along the split axis: width for left and right, height for top and bottom.
	 */
	private int getSecondaryExtent() {
		switch (_alignment) {
		case LEFT:
		case RIGHT:
			return _secondaryContainer.getWidth();
		case BOTTOM:
		case TOP:
			return _secondaryContainer.getHeight();
		}
		return 0;
	}

	private void refreshSplit() {

		BorderLayout layout = (BorderLayout) getLayout();

		// Example with bottom alignment: a 240 px region is over 20, so size becomes 240, the
		// region shrinks to 10 and the bar gets the expand style. A second click measures 10,
		// restores 240 and sets the collapse style again.
		int leadSize = getSecondaryExtent();
		if (leadSize > 20) {
			size = leadSize;
			secondaryData.setSize(splitbarSize);
			splitbar.setStyleName(getSplitbarStyle(false));
			if (isLeadingAlignment() && _secondaryWidget != null) {
				_secondaryWidget.setVisible(false);
			}
		} else {
			secondaryData.setSize(size);
			splitbar.setStyleName(getSplitbarStyle(true));
			if (isLeadingAlignment() && _secondaryWidget != null) {
				_secondaryWidget.setVisible(true);
			}
		}

		// Without this layout pass, the new region size is not applied.
		layout.layout();
	}

	private boolean isLeadingAlignment() {
		return (_alignment == SplitAlignment.LEFT)
				|| (_alignment == SplitAlignment.TOP);
	}
	
	/**
	 * Whether the secondary is open: over 20 px, as refreshSplit counts it.
	 */
	public boolean isSecondaryVisible() {
		return getSecondaryExtent() > 20;
	}

	public void toggleSecondary(){
		// Acts only when the region is collapsed to exactly the bar width, so it can open the
		// secondary side but never closes it.
		if(getSecondaryExtent()==splitbarSize){
			refreshSplit();
		}
	}

}
