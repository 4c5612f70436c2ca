package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

/**
 * Management menu, Category: the categories dialog of the ticket tab.
 */
class TabTicketPlain$1 extends SelectionListener<MenuEvent> {
	final TabTicketPlain this$0;

	TabTicketPlain$1(TabTicketPlain plain) {
		this$0 = plain;
	}

	@Override
	public void componentSelected(MenuEvent ce) {
		this$0.manageCategory();
	}
}
