package com.valdevel.appcore.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.TextBox;

/**
 * A read-only text box whose whole text is selected on a click, ready to be copied.
 */
public class CopyPasteBox extends TextBox {
	public CopyPasteBox(String text) {
		setReadOnly(true);
		setText(text);
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				selectAll();
			}
		});
	}
}
