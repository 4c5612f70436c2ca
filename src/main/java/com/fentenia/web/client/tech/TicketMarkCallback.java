/*
 * Receives the result of a ticket mark update: a failure is passed to AppGlobal, and a success
 * reloads the owning search tab's tickets.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class TicketMarkCallback implements AsyncCallback<String>{
	final TabTicketSearch outer;
	TicketMarkCallback(TabTicketSearch parent) {
		outer = parent;
	}
	public void onFailure(Throwable t) {
      AppGlobal.handleRequestException(t);
    }

    public void onSuccess(String result) {
      outer.reloadTickets();
    }
}
