/*
 * Handles the comment lookup for a sent item. A found comment opens its ticket in the detail
 * panel, given the comment's ticket ID and the sent item's link id. A null comment shows the get
 * ticket failed alert, and failures go to the global request handler.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Sent;
import com.fentenia.data.TicketComment;
import com.fentenia.web.client.AppGlobal;

class TabTicket$48$1 implements AsyncCallback<TicketComment> {
	final Sent sent;
	final TabTicket$48 listener;

	TabTicket$48$1(TabTicket$48 listener, Sent sent) {
		this.listener = listener;
		this.sent = sent;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(TicketComment comment) {
		if (comment != null) {
			listener.owner.ticketWithDetailPanel.viewTicket(
					comment.getTicketID(), sent.getLinkId());
		} else {
			AppGlobal.alert(AppGlobal
					.getAppConstants().getTicketFailed());
		}
	}
}
