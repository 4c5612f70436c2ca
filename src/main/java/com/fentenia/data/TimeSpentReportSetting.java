package com.fentenia.data;

import java.io.Serializable;
import java.util.List;

/**
 * A report of time spent. The report list holds the Organization and User entries to chart, one
 * line each. The display unit is 0 for minutes and 1 for hours.
 */
public class TimeSpentReportSetting extends ReportSettingBase {

    private List<Serializable> _reportList;
    private int _displayUnit;
    private boolean _closedTicketOnly;

    public TimeSpentReportSetting() {
    }

    public void setReportList(List<Serializable> reportList) {
	_reportList = reportList;
    }

    public List<Serializable> getReportList() {
	return _reportList;
    }

    public void setDisplayUnit(int displayUnit) {
	_displayUnit = displayUnit;
    }

    public int getDisplayUnit() {
	return _displayUnit;
    }

    /**
     * When set, only time spent on closed tickets counts.
     */
    public void setClosedTicketOnly(boolean closedTicketOnly) {
	_closedTicketOnly = closedTicketOnly;
    }

    public boolean getClosedTicketOnly() {
	return _closedTicketOnly;
    }
}
