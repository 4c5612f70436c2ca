package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

/**
 * Management menu, Canned reply: the canned replies dialog of the ticket tab.
 */
class TabTicketPlain$3 extends SelectionListener<MenuEvent> {
	final TabTicketPlain this$0;

	TabTicketPlain$3(TabTicketPlain plain) {
		this$0 = plain;
	}

	@Override
	public void componentSelected(MenuEvent ce) {
		this$0.manageCannedReply();
	}
}
