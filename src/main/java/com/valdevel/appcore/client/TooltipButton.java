package com.valdevel.appcore.client;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Wraps a toolbar button and shows the tooltip when the pointer rests on it. Category, label and
 * message name the button's click for an outside usage tracker, which is not part of this program.
 */
public class TooltipButton extends Composite {
	public TooltipButton(Widget button, String tooltip, String category, String label, String message) {
		SimplePanel wrapper = new SimplePanel(button);
		wrapper.setStyleName("fs-TooltipButton");
		if (tooltip != null) {
			wrapper.setTitle(tooltip);
		}
		initWidget(wrapper);
	}
}
