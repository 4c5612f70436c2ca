package com.fentenia.web.client;

import com.common.client.data.ChartStatisticInfo;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.TicketByGroup;
import com.fentenia.data.TicketByStatus;

import java.util.List;

public interface PortletService extends RemoteService {
	// Charting
	public List<ChartStatisticInfo> getCharInfo(String charTypeInfo);

	/**
	 * There are two getTicketByStatus overloads, (long, long) and (String). PortletServiceAsync
	 * must mirror both, since GWT resolves them by parameter list.
	 */
	public List<TicketByStatus> getTicketByStatus(long customerId, long groupId);

	public List<TicketByGroup> getTicketByGroup(long customerId, long groupId);

	public List<TicketByStatus> getTicketByStatus(String charTypeInfo);
}
