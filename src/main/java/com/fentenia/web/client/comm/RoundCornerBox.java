package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.google.gwt.user.client.ui.Widget;

/**
 * A box with rounded corners around one widget (style x-round-box).
 */
public class RoundCornerBox extends LayoutContainer {

	public RoundCornerBox(Widget content) {
		setStyleName("x-round-box");
		setLayoutOnChange(true);
		add(content);
	}

	/** The component in the box. */
	public Component getComponent() {
		return getItem(0);
	}
}
