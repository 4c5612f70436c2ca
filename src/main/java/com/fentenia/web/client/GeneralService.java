package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.web.client.customer.MailBoxModel;

/**
 * GWT RPC service for lists the settings panels show as grid models. GeneralServiceAsync mirrors it.
 */
public interface GeneralService extends RemoteService {
	/**
	 * One page of the customer's incoming mail boxes.
	 */
	public PagingLoadResult<MailBoxModel> getPopEmails(PagingLoadConfig config);
}
