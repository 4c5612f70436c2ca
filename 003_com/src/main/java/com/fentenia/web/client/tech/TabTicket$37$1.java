/*
 * Rebuilds the owning tab's filter condition once the mark update returns, whatever string it
 * carries. Failures only reach the global request handler.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class TabTicket$37$1 implements AsyncCallback<String> {
	final TabTicket$37 listener;

	TabTicket$37$1(TabTicket$37 tabticket$37) {
		listener = tabticket$37;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(String result) {
		listener.owner.buildFilterCondition();
	}
}
