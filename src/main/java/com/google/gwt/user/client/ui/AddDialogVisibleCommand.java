/*
 * Scheduled command that adds the fs-DialogVisible style name to the resize animation's current
 * panel when the scheduler runs it.
 */
package com.google.gwt.user.client.ui;

import com.google.gwt.core.client.Scheduler;

class AddDialogVisibleCommand implements Scheduler.ScheduledCommand {
	private final PopupPanelTransform.ResizeAnimation resizeAnimation;

	AddDialogVisibleCommand(PopupPanelTransform.ResizeAnimation resizeAnimation) {
		this.resizeAnimation = resizeAnimation;
	}
		
	@Override
	public void execute() {
		// curPanel is read when the command runs, not when it is built, so the panel held at that
		// moment gets the style.
		resizeAnimation.curPanel.addStyleName("fs-DialogVisible");
	}

}
