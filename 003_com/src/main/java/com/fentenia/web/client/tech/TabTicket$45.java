/*
 * A ticket edit panel that, once an edit finishes, rebuilds the owning tab's filter, hides its
 * center panel and refreshes the ticket detail.
 */
package com.fentenia.web.client.tech;

import com.fentenia.web.client.comm.TicketsEditPanel;

class TabTicket$45 extends TicketsEditPanel {
	final TabTicket owner;

	TabTicket$45(TabTicket tabTicket) {
		super();		
		owner = tabTicket;
	}

	@Override
	protected void editTicketsCallback() {
		owner.buildFilterCondition();
		owner.showCenterPanelOne().setVisible(false);
		owner.ticketWithDetailPanel.refreshDetailContent();
	}
}
