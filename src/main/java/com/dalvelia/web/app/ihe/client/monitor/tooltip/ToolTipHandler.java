/*
 * Turns mouse events on a target into delayed tooltip display. Hovering for 500 ms creates a
 * tooltip through the factory at the last pointer position. Leaving starts a 500 ms hide timer,
 * and a click toggles the tooltip at once. The handler and its inner TooltipOver share the tooltip
 * and both timer fields, so moving from the target onto the tooltip cancels the pending hide and
 * keeps it open.
 */
package com.dalvelia.web.app.ihe.client.monitor.tooltip;

import com.google.gwt.event.dom.client.HandlesAllMouseEvents;
import com.google.gwt.event.dom.client.HasAllMouseHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;

public class ToolTipHandler extends HandlesAllMouseEvents {
	protected ITooltipConstr constr;
	/**
	 * Tooltip currently shown, or null; it is cleared on hide, so the next show builds a fresh
	 * one.
	 */
	protected ITooltip tooltip;
	/**
	 * Pending delayed show; while set, onMouseOver schedules no second one.
	 */
	protected Timer showTimer = null;
	/**
	 * Pending delayed hide; while set, no other hide is scheduled, and it is cancelled when the
	 * pointer enters the target or the tooltip again.
	 */
	protected Timer hideTimer = null;
	/**
	 * Last client coordinates from over and move events, read when a show fires.
	 */
	protected int currentX, currentY;
	
	/**
	 * Attaches a new handler to all mouse events of target and returns the factory so the text can
	 * be changed later. With initialVisible, the tooltip also opens after 500 ms without a hover.
	 */
	public static SimpleTooltipConstr simpleToolTip(HasAllMouseHandlers target, String text, int offsetX, int offsetY, String styleShow, String styleHide, boolean initialVisible) {
		SimpleTooltipConstr constr = new SimpleTooltipConstr(text, offsetX, offsetY, styleShow, styleHide);
		if (initialVisible) new ToolTipHandler(constr, target).handle(target);
		else new ToolTipHandler(constr).handle(target);
		return constr;
	}
	public static SimpleTooltipConstr simpleToolTip(HasAllMouseHandlers target, String text, int offsetX, int offsetY, boolean initialVisible) {
		return simpleToolTip(target, text, offsetX, offsetY, null, null,initialVisible);
	}
	public static SimpleTooltipConstr simpleToolTip(HasAllMouseHandlers target, String text) {
		SimpleTooltipConstr constr = new SimpleTooltipConstr(text);
		new ToolTipHandler(constr).handle(target);
		return constr;
	}
	
	/**
	 * Registered on the tooltip itself, so entering it cancels a pending hide and leaving it
	 * schedules one, as on the target.
	 */
	protected class TooltipOver implements MouseOverHandler, MouseOutHandler {
		public void onMouseOver(MouseOverEvent event) {
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
		}
		public void onMouseOut(MouseOutEvent event) {
			if (tooltip != null && hideTimer == null) triggerHide();
		}
	}
	
	public ToolTipHandler(ITooltipConstr constr){
		this.constr = constr;
	}
	public ToolTipHandler(ITooltipConstr constr, final HasAllMouseHandlers reference) {
		this.constr = constr;
			showFixed(reference);
	}
	
	/**
	 * Opens after 500 ms at the reference widget's absolute top-left, or at the window centre when
	 * reference is not a Widget.
	 */
	public void showFixed(final HasAllMouseHandlers reference){
		showTimer = new Timer(){
		@Override
		public void run() {
			int x = Window.getClientWidth()/2;
			int y = Window.getClientHeight()/2;
			if (reference instanceof Widget) {
				x = ((Widget)reference).getAbsoluteLeft();
				y = ((Widget)reference).getAbsoluteTop();
			}
			tooltip = constr.createTooltip(x, y);
			TooltipOver tt = new TooltipOver();
			tooltip.addMouseOverHandler(tt);
			tooltip.addMouseOutHandler(tt);
			tooltip.show();
			showTimer = null;
		}};
		showTimer.schedule(500);
	}
	
	@Override
	public void onMouseOver(MouseOverEvent event) {
		currentX = event.getClientX();
		currentY = event.getClientY();
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
		// open tooltip
		if (tooltip == null && showTimer == null) {
			showTimer = new Timer(){
				@Override
				public void run() {
					triggerShow();
				}};
			showTimer.schedule(500);
		}
	}
	@Override
	public void onMouseOut(MouseOutEvent event) {
		// Leaving before the delay ends cancels the show, so a brief pass shows nothing.
		if (showTimer != null) {
			showTimer.cancel();
			showTimer = null;
		}
		// close tool-tip
		if (tooltip != null && hideTimer == null) triggerHide();
	}

	private void triggerShow(){
		int x = currentX;
		int y = currentY;
		tooltip = constr.createTooltip(x, y);
		TooltipOver tt = new TooltipOver();
		tooltip.addMouseOverHandler(tt);
		tooltip.addMouseOutHandler(tt);
		tooltip.show();
		// From the timer this only clears the field; from a click it also stops a pending hover
		// show.
		if (showTimer != null) {
			showTimer.cancel();
			showTimer = null;
		}
	}
	/**
	 * The field is reset when the timer fires, so a later mouse out can schedule a new hide.
	 */
	private void triggerHide() {
		hideTimer = new Timer() {
			@Override
			public void run() {
				if (tooltip != null) {
					tooltip.hide();
					tooltip = null;
				}
				hideTimer = null;
			}
		};
		hideTimer.schedule(500);
	}

	@Override
	public void onMouseDown(MouseDownEvent event) {
		if (tooltip != null) {
			tooltip.hide();
			tooltip = null;
		}
		else triggerShow();
		if (showTimer != null) {
			showTimer.cancel();
			showTimer = null;
		}
	}
	@Override
	public void onMouseUp(MouseUpEvent event) {}
	@Override
	public void onMouseMove(MouseMoveEvent event) {
		currentX = event.getClientX();
		currentY = event.getClientY();
	}
	@Override
	public void onMouseWheel(MouseWheelEvent event) {}
}
