/*
 * Has the owning tab undo spam reports when the button this listener serves is selected.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class TabTicket$35 extends SelectionListener<ButtonEvent> {
	final TabTicket owner;

	TabTicket$35(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	public void componentSelected(ButtonEvent ce) {
		owner.unreportSpams();
	}
}
