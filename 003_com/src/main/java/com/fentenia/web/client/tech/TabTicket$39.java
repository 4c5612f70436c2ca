/*
 * Handles the reply to applying labels. Only the exact string succeed refreshes the detail panel
 * with its current ticket and recreates the empty button. Any other string shows the apply labels
 * failed alert.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class TabTicket$39 implements AsyncCallback<String> {
	final TabTicket owner;

	TabTicket$39(TabTicket tabTicket) {
		owner = tabTicket;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(String s) {
		if ("succeed".equals(s)) {
			owner.ticketWithDetailPanel
					.refreshDetailContent(owner.ticketWithDetailPanel
							.getTicket());
			owner.createEmptyButton();
		} else {
			AppGlobal.alert(AppGlobal.getAppConstants()
					.applyLabelsFailed());
		}
	}
}
