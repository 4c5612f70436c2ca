package com.fentenia.data;

import java.io.Serializable;

/**
 * What every saved report has: a name and the period it covers. ReportSetting charts data series,
 * TimeSpentReportSetting charts the time spent by organizations or agents.
 */
public class ReportSettingBase implements Serializable {

    private String _name;
    private Period _period;

    public ReportSettingBase() {
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setPeriod(Period period) {
	_period = period;
    }

    public Period getPeriod() {
	return _period;
    }
}
