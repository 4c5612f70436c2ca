package com.google.gwt.widgets.client;

import com.google.gwt.user.client.ui.InlineLabel;

/**
 * A label in a span element, which PieChart places over its canvas. GWT's InlineLabel is that label.
 */
public class SpanLabel extends InlineLabel {

	public SpanLabel(String text) {
		super(text);
	}
}
