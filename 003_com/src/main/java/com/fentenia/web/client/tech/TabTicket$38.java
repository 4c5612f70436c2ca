/*
 * Opens the owning tab's new ticket dialog for this menu item, passing the item name and the ID of
 * the ticket type it was built with.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.fentenia.data.TicketType;

class TabTicket$38 extends SelectionListener<MenuEvent> {
	final String itemName;
	final TicketType type;
	final TabTicket owner;

	TabTicket$38(TabTicket tabticket, String s, TicketType tickettype) {
		super();
		owner = tabticket;
		itemName = s;
		type = tickettype;
	}

	public void componentSelected(MenuEvent ce) {
		owner.createNewTicketDialog(itemName, type.getID());
	}
}
