/*
 * Adapts a paging loader to the user service: each page request the loader makes becomes one
 * getSentMails call, and its callback receives the result.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelSent;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Pages the signed-in user's sent mails (UserService.getSentMails) for the sent-mail grid.
 */
public class SentRpcProxy extends RpcProxy<PagingLoadResult<ModelSent>> {

	@Override
	protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelSent>> callback) {
		// RpcProxy passes the config as Object; a paging loader supplies a PagingLoadConfig, which
		// carries the offset and limit.
		ServiceProvider.getInstance().getUserService().getSentMails((PagingLoadConfig) loadConfig, callback);
	}
}
