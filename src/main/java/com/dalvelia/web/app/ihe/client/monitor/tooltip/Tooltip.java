/*
 * Base popup for tooltips that closes on a click outside it, which is what the true passed to
 * PopupPanel sets, and that reports mouse over and out on its own element. Subclasses position it
 * with triggerShow, which sets the hide class first and switches to the show class shortly after,
 * so CSS can animate the change. The caller still has to call show().
 */
package com.dalvelia.web.app.ihe.client.monitor.tooltip;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.PopupPanel;

public class Tooltip extends PopupPanel implements ITooltip {
	protected String styleShow = ITooltip.StyleShow;
	protected String styleHide = ITooltip.StyleHide;
	
	public Tooltip() {
		super(true);
	}

	protected void triggerShow(final int x, final int y){
		setPopupPosition(x, y);	
		setStylePrimaryName(styleHide);
		Timer timer = new Timer(){
			@Override
			public void run() {
				setStylePrimaryName(styleShow);
		}};
		// The 50 ms gap lets the hide style render before the show style replaces it.
		timer.schedule(50);
	}
	
	@Override
	public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
		return addDomHandler(handler, MouseOverEvent.getType());
	}
	@Override
	public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
		return addDomHandler(handler, MouseOutEvent.getType());
	}
}
