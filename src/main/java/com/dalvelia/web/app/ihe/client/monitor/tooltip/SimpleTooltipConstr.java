/*
 * Holds the text, offsets and style names for simple tooltips and passes them to each
 * SimpleTooltip it creates.
 */
package com.dalvelia.web.app.ihe.client.monitor.tooltip;

public class SimpleTooltipConstr implements ITooltipConstr {
	private final static int OffsetX = 15;
	private final static int OffsetY = 40;
	
	protected String text;
	protected int offX, offY;
	protected String styleShow;
	protected String styleHide;
	
	public SimpleTooltipConstr(String text){
		// Defaults put the tooltip 15 px right of and 40 px below the pointer, and null styles
		// keep Tooltip's own classes.
		this(text, OffsetX, OffsetY, null, null);
	}
	public SimpleTooltipConstr(String text, int offX, int offY, String styleShow, String styleHide){
		this.text = text;
		this.offX = offX;
		this.offY = offY;
		this.styleShow = styleShow;
		this.styleHide = styleHide;
	}

	@Override
	public SimpleTooltip createTooltip(int x, int y) {
		return new SimpleTooltip(x, y, offX, offY, styleShow, styleHide, text);
	}

	/**
	 * Only tooltips created afterwards get the new text; one already on screen keeps its old text.
	 */
	public void changeText(String text){
		this.text = text;
	}
}
