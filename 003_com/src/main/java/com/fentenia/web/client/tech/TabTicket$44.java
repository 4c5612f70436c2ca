/*
 * Handles the reply to assigning tickets. The string succeed rebuilds the owning tab's filter
 * condition and then refreshes the detail panel. Any other string shows the assign tickets failed
 * alert.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class TabTicket$44 implements AsyncCallback<String> {
	final TabTicket owner;

	TabTicket$44(TabTicket tabTicket) {
		owner = tabTicket;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(String result) {
		if ("succeed".equals(result)) {
			owner.buildFilterCondition();
			owner.ticketWithDetailPanel.refreshDetailContent();
		} else {
			AppGlobal.alert(AppGlobal
					.getAppConstants().assignTicketsFailed());
		}
	}
}
