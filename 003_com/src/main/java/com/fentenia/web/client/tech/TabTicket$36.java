/*
 * Empties the spam or trash label shown on the owning tab's label panel by sending a type code to
 * the ticket service. TabTicket$36$1 handles the reply.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.fentenia.web.client.ServiceProvider;

class TabTicket$36 extends SelectionListener<ButtonEvent> {
	final TabTicket owner;

	TabTicket$36(TabTicket tabTicket) {
		owner = tabTicket;
	}

	public void componentSelected(ButtonEvent ce) {
		short type = -1;
		// The spam label maps to type 100 and trash to 101; any other label returns before a
		// request is made.
		if ("spam".equals(owner._ticketLabelPanel.getLabel()))
			type = 100;
		else if ("trash".equals(owner._ticketLabelPanel.getLabel()))
			type = 101;
		else
			return;

		ServiceProvider.getInstance().getTicketService()
				.empty(type, new TabTicket$36$1(this));
	}
}
