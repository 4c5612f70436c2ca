/*
 * Repeating command that removes the resize animation's current panel from the root panel, then
 * stops.
 */
package com.google.gwt.user.client.ui;

import com.google.gwt.core.client.Scheduler;

class RemovePanelCommand implements Scheduler.RepeatingCommand{

	private final PopupPanelTransform.ResizeAnimation resizeAnimation;

	RemovePanelCommand(PopupPanelTransform.ResizeAnimation resizeAnimation) {
		this.resizeAnimation = resizeAnimation;
	}
	
	@Override
	public boolean execute() {
		// curPanel is read when the command fires, so whichever panel the animation holds then is
		// removed.
		RootPanel.get().remove(resizeAnimation.curPanel);
        return false;
	}

}
