/*
 * Has the owning tab build its label condition when the menu item this listener serves is
 * selected.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class TabTicket$41 extends SelectionListener<MenuEvent> {
	final TabTicket owner;

	TabTicket$41(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	public void componentSelected(MenuEvent ce) {
		owner.buildLabelCondition();
	}
}
