package com.fentenia.server;

import com.common.server.Dao4Customer;
import com.fentenia.data.ReportSettingBase;

/**
 * Saved report settings of a customer, as ReportChartServlet reads them. Nothing in the help desk
 * saves a report setting and no table holds them, so no report is found.
 */
public class ReportDao extends Dao4Customer {

	public ReportDao(long customerID) {
		super(customerID);
	}

	public ReportSettingBase getReportSetting(long reportID) {
		return null;
	}
}
