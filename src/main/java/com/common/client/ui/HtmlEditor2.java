package com.common.client.ui;

import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.form.HtmlEditor;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.google.gwt.user.client.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * An HtmlEditor whose tool bar takes extra buttons (a token menu, say), added after its own.
 */
public class HtmlEditor2 extends HtmlEditor {

	private List<Component> _toolbarButtons = new ArrayList<Component>();

	public void addToolbarButton(Component button) {
		_toolbarButtons.add(button);
		if (tb != null) {
			tb.add(button);
		}
	}

	@Override
	protected void onRender(Element target, int index) {
		super.onRender(target, index);
		if (tb != null && !_toolbarButtons.isEmpty()) {
			tb.add(new SeparatorToolItem());
			for (Component button : _toolbarButtons) {
				tb.add(button);
			}
		}
	}

	/**
	 * Shows the HTML source for editing.
	 */
	public void setSourceEditMode() {
		setSourceEditMode(true);
	}
}
