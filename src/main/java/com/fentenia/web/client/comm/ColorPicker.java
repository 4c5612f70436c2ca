/*
 * Converts between CSS colors and the palette's value, which holds hex digits without "#".
 * setColor strips the "#" and upper-cases; getColor adds the "#" back.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.ColorPalette;

/**
 * A color palette read and set as CSS colors ("#000080").
 */
public class ColorPicker extends ColorPalette {

	public void setColor(String color) {
		// Null leaves the selection as it is; "#00ff80" becomes "00FF80".
		if (color != null) {
			setValue((color.startsWith("#") ? color.substring(1) : color).toUpperCase());
		}
	}

	public String getColor() {
		return getValue() == null ? null : "#" + getValue();
	}

	public void addColorSelectedListener(Listener<ComponentEvent> listener) {
		addListener(Events.Select, listener);
	}
}
