/*
 * Adapts the ticket service reply for the paging loader. A failure goes to the global request
 * handler and is then passed on to the loader callback. A success unwraps the tickets field for
 * that callback.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketResponseWrapper;
import com.fentenia.web.client.AppGlobal;

class TabTicket$10$1 implements AsyncCallback<TicketResponseWrapper> {
	final AsyncCallback asyncCallback;
	final TabTicket$10 proxy;

	TabTicket$10$1(TabTicket$10 proxy, AsyncCallback asyncCallback) {
		this.proxy = proxy;
		this.asyncCallback = asyncCallback;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
		asyncCallback.onFailure(caught);
	}

	public void onSuccess(TicketResponseWrapper result) {
		asyncCallback.onSuccess(result.tickets);
	}
}
