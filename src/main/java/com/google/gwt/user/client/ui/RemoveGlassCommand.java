/*
 * Repeating command that detaches the current panel's glass from the document body once, then
 * stops.
 */
package com.google.gwt.user.client.ui;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;

class RemoveGlassCommand implements Scheduler.RepeatingCommand {
	private final PopupPanelTransform.ResizeAnimation resizeAnimation;

	RemoveGlassCommand(PopupPanelTransform.ResizeAnimation resizeAnimation) {
		this.resizeAnimation = resizeAnimation;
	}

	@Override
	public boolean execute() {
        // The glass must still be a child of the body here, or the DOM removeChild call fails.
        Document.get().getBody().removeChild(resizeAnimation.curPanel.glass);
		// Returning false tells the scheduler not to run this command again.
		return false;
	}

}
