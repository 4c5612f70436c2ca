/*
 * Fills the owning tab's type menu whenever the button this listener serves is selected.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class TabTicket$22 extends SelectionListener<ButtonEvent> {
	final TabTicket owner;

	TabTicket$22(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	public void componentSelected(ButtonEvent ce) {
		owner.fillTypeMenu();
	}
}
