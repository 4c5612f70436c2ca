package com.fentenia.web.server;

import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.User;
import com.fentenia.web.client.MainService2;
import com.fentenia.web.client.data.ModelTicketRule;

public class MainService2Impl extends RemoteServiceBase implements MainService2 {

	/**
	 * The same SLA views (rule type 3) the initial data carries for the logged-in user.
	 */
	public PagingLoadResult<ModelTicketRule> getAppointedSLAViews(long userID) {
		User user = getUser();
		if (user == null)
			return null;
		return TicketServiceImpl.getTicketRulesStatic(user, getCustomerID(user), 0, 100, (short) 3);
	}
}
