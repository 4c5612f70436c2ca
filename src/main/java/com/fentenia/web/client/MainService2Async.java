/*
 * Asks the server without blocking for one user's SLA views; the paged ticket rules arrive in the
 * callback's onSuccess.
 */
package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.data.ModelTicketRule;

/**
 * Client-side twin of MainService2.
 */
public interface MainService2Async {
	public void getAppointedSLAViews(long userID, AsyncCallback<PagingLoadResult<ModelTicketRule>> callback);
}
