package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.widget.menu.DateMenu;

class EventLogPanel$3 implements Listener<MenuEvent> {
	final DateMenu menu;
	final EventLogPanel owner;

	EventLogPanel$3(final EventLogPanel panel, DateMenu dateMenu) {
		this.owner = panel;
		this.menu = dateMenu;
	}

	/**
	 * The menu is hidden first, then the list is reloaded for the date just picked.
	 */
	public void handleEvent(MenuEvent me) {
		this.menu.hide();
		EventLogPanel.loadEventsFor(this.owner, this.menu.getDate());
	}
}
