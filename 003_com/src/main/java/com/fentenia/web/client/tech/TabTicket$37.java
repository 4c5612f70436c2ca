/*
 * Sets a mark on each selected ticket and saves the marks through the ticket service.
 * TabTicket$37$1 then rebuilds the filter.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;

class TabTicket$37 extends SelectionListener<ButtonEvent> {
	final TabTicket owner;

	TabTicket$37(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	public void componentSelected(ButtonEvent ce) {
		ArrayList<Ticket> tickets = owner.getSelectedTickets();
		// A null or empty selection sends no request.
		if ((tickets == null) || (tickets.size() == 0))
			return;

		// Under the non_ticket label each mark is set to 0, and under any other label to 1. The
		// ticket objects are changed before the update call is made.
		boolean mark = !"non_ticket".equals(owner._ticketLabelPanel.getLabel());
		for (Ticket ticket : tickets) {
			ticket.setMarkAs(mark ? (short) 1 : (short) 0);
		}

		ServiceProvider.getInstance().getTicketService()
				.updateMark(tickets, new TabTicket$37$1(this));
	}
}
