package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicket;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Loads a page of the end user's tickets; the load config carries the filter or search condition.
 */
class HistoryDataProxy extends RpcProxy<PagingLoadResult<ModelTicket>> {
	private final TabHistory _tab;

	HistoryDataProxy(TabHistory tab) {
		_tab = tab;
	}

	@Override
	protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelTicket>> callback) {
		ServiceProvider.getInstance().getTicketService().getTickets((PagingLoadConfig) loadConfig, callback);
	}
}
