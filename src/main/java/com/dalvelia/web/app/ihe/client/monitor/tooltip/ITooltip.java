/*
 * Contract for a popup that can be shown and hidden and reports mouse over and out on itself, with
 * default CSS class names for each state.
 */
package com.dalvelia.web.app.ihe.client.monitor.tooltip;

import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;

public interface ITooltip extends HasMouseOverHandlers, HasMouseOutHandlers {
	public final static String StyleShow = "tooltip-show";
	public final static String StyleHide = "tooltip-hide";
	
	public abstract void show();
	public abstract void hide();
}
