package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.web.client.data.ModelTicketRule;

/**
 * Second GWT RPC service of the administration panels. MainService2Async mirrors it.
 */
public interface MainService2 extends RemoteService {
	/**
	 * The SLA views (ticket rules of type 3) the user sees, as also sent in the initial data.
	 */
	public PagingLoadResult<ModelTicketRule> getAppointedSLAViews(long userID);
}
