package com.fentenia.web.client;

import com.common.client.data.ChartStatisticInfo;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.ReportSettingBase;
import com.fentenia.data.TicketByGroup;
import com.fentenia.data.TicketByStatus;

import java.util.List;
import java.util.TreeMap;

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

	// Saved reports of the signed-in user (the Reports tab), charted by ReportChartServlet
	public TreeMap<Long, ReportSettingBase> getReports();

	/**
	 * Adds the report when reportID is 0, else changes it; answers its id, or -1.
	 */
	public long saveReport(long reportID, ReportSettingBase setting);

	public boolean deleteReport(long reportID);
}
