/*
 * Asynchronous GWT counterpart of PortletService for chart data and saved reports. Each method
 * adds an AsyncCallback carrying the synchronous return type, with long and boolean results boxed
 * as Long and Boolean.
 */
package com.fentenia.web.client;

import com.common.client.data.ChartStatisticInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.ReportSettingBase;
import com.fentenia.data.TicketByGroup;
import com.fentenia.data.TicketByStatus;

import java.util.List;
import java.util.TreeMap;

public interface PortletServiceAsync {

	// Charting
	public void getCharInfo(String type,
			AsyncCallback<List<ChartStatisticInfo>> callback);

	public void getTicketByStatus(long customerId, long groupId,
			AsyncCallback<List<TicketByStatus>> callback);

	public void getTicketByGroup(long customerId, long groupId,
			AsyncCallback<List<TicketByGroup>> callback);

	/**
	 * Parameter names differ from PortletService. GWT pairs the two getTicketByStatus overloads by
	 * parameter types: one String versus two longs.
	 */
	public void getTicketByStatus(String date,
			AsyncCallback<List<TicketByStatus>> callback);

	public void getReports(AsyncCallback<TreeMap<Long, ReportSettingBase>> callback);

	public void saveReport(long reportID, ReportSettingBase setting, AsyncCallback<Long> callback);

	public void deleteReport(long reportID, AsyncCallback<Boolean> callback);
}
