/*
 * Handles a menu choice by having the owning ticket tab create its non-ticket button, then
 * disables the split filter button this listener was given.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.button.SplitButton;

class TabTicket$12 extends SelectionListener<MenuEvent> {
	final SplitButton filterButton;
	final TabTicket owner;

	TabTicket$12(TabTicket tabTicket, SplitButton splitbutton) {
		super();
		owner = tabTicket;
		filterButton = splitbutton;
	}

	public void componentSelected(MenuEvent ce) {
		owner.createNonTicketButton();
		filterButton.setEnabled(false);
	}
}
