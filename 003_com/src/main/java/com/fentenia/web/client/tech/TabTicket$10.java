/*
 * Acts as the RPC proxy that supplies the ticket grid. Each load first gathers the reloadable
 * labels from the owner's label panel. It then asks the ticket service for one page of tickets
 * under the given paging config, and TabTicket$10$1 handles the reply.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketLabel;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.TicketLabelPanel;

import java.util.ArrayList;
import java.util.HashMap;

class TabTicket$10 extends RpcProxy {
	final TabTicket owner;

	TabTicket$10(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	protected void load(Object loadConfig, AsyncCallback callback) {

		ArrayList<TicketLabel> reloadLabels = new ArrayList<TicketLabel>();
		HashMap<String, ArrayList<TicketLabel>> map = new HashMap<String, ArrayList<TicketLabel>>();
		// With no label panel yet, the request goes out with an empty label list.
		if (owner._ticketLabelPanel != null) {
			TicketLabelPanel.getAllReloableLables(owner._ticketLabelPanel,
					reloadLabels, map);
		}

		ServiceProvider.getInstance().getTicketService().getTickets(
				(PagingLoadConfig) loadConfig, reloadLabels,
				new TabTicket$10$1(this, callback));
	}
}
