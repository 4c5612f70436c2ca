package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

/**
 * Management menu, Custom attribute: the custom attributes dialog of the ticket tab.
 */
class TabTicketPlain$2 extends SelectionListener<MenuEvent> {
	final TabTicketPlain this$0;

	TabTicketPlain$2(TabTicketPlain plain) {
		this$0 = plain;
	}

	@Override
	public void componentSelected(MenuEvent ce) {
		this$0.manageCustomAttribute();
	}
}
