/*
 * Request parameter names: ChartParameters holds the keys for chart and data ids, source type,
 * chart type, size and map id, and ExportParameters the keys for an export's data id and type.
 */
package com.allarel.web.common;

public interface CommunicateParameters {

    interface ChartParameters {
        String CHART_ID = "chartID";
        String CHART_DATA_ID = "chartDataID";
        String CHART_DATA_SOURCE_TYPE = "chartDataSourceType";
        String CHART_TYPE = "chartType";
        String HEIGHT = "height";
        String WIDTH = "width";
        String MAP_ID = "mapID";

    }

    interface ExportParameters {
        String EXPORT_DATA_ID = "exportDataID";
        String EXPORT_TYPE = "exportType";
    }

}
