package com.fentenia.data;

import java.util.List;

/**
 * A report of ticket counts, one line per data series.
 */
public class ReportSetting extends ReportSettingBase {

    private List<DataSeries> _dataseries;

    public ReportSetting() {
    }

    public void setDataseries(List<DataSeries> dataseries) {
	_dataseries = dataseries;
    }

    public List<DataSeries> getDataseries() {
	return _dataseries;
    }
}
