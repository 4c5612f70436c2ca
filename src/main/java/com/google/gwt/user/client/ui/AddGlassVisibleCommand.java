/*
 * Scheduled command that adds the fs-GlassVisible class to the glass of the resize animation's
 * current panel when it runs.
 */
package com.google.gwt.user.client.ui;

import com.google.gwt.core.client.Scheduler;

class AddGlassVisibleCommand implements Scheduler.ScheduledCommand {
	private final PopupPanelTransform.ResizeAnimation resizeAnimation;

	AddGlassVisibleCommand(PopupPanelTransform.ResizeAnimation resizeAnimation) {
		this.resizeAnimation = resizeAnimation;
	}
		
	@Override
	public void execute() {
		// curPanel and its glass are looked up when the command fires, not when it is created.
		resizeAnimation.curPanel.glass.addClassName("fs-GlassVisible");
	}

}
