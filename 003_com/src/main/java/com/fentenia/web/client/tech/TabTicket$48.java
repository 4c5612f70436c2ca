/*
 * A sent items panel that opens entries on the owning tab. A sent ticket is viewed directly by its
 * link id. A sent comment is first looked up by that id through the ticket service.
 */
package com.fentenia.web.client.tech;

import com.fentenia.data.Sent;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.SentPanel;

class TabTicket$48 extends SentPanel {
	final TabTicket owner;

	TabTicket$48(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	@Override
	protected void viewSentTicket(Sent sent) {
		owner.ticketWithDetailPanel.viewTicket(sent.getLinkId());
	}

	@Override
	protected void viewSentComment(Sent sent) {
		ServiceProvider.getInstance().getTicketService()
				.getTicketComment(sent.getLinkId(),
								new TabTicket$48$1(this, sent));
	}
}
