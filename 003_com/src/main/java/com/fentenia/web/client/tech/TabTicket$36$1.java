/*
 * Completes the empty request. On success, whatever string comes back, the owning tab shows its
 * manage labels dialog and reloads its tickets; failures go to the global request handler.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class TabTicket$36$1 implements AsyncCallback<String> {
	final TabTicket$36 listener;

	TabTicket$36$1(TabTicket$36 tabticket$36) {
		listener = tabticket$36;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(String s) {
		listener.owner.showManageLabelsDialog();
		listener.owner.reloadTickets();
	}
}
