/*
 * Callback form of GeneralService. getPopEmails answers one page of mail box models through the
 * callback, or reports a failure to its onFailure.
 */
package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.customer.MailBoxModel;

/**
 * Client-side twin of GeneralService.
 */
public interface GeneralServiceAsync {
	public void getPopEmails(PagingLoadConfig config, AsyncCallback<PagingLoadResult<MailBoxModel>> callback);
}
