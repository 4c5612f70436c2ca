/*
 * Numeric codes 1 to 3 for the chart kinds and, in DataSourceType, the string keys naming each
 * chart data source; these are shared constants with no behavior.
 */
package com.allarel.web.common;

public interface ChartTypes {

    int PIE_CHART = 1;
    int BAR_CHART = 2;
    int TIME_SERIES_CHART = 3;

    interface DataSourceType {
        String PATITION_TYPE = "partition";
        String HARD_DISK_SPACE_TYPE = "hardDiskSpace";
        String AGENT_TYPE = "agentType";
        String DEVICE_TYPE = "deviceType";
        String DEPLOYMENT_TYPE = "deploymentType";
        String ALERT_IN_LAST_THREE_MONTH_TYPE = "alertInLastThreeMonth";
        String ALERT_IN_LAST_WEEK_TYPE = "alertInLastWeek";
        String ALERT_IN_LAST_MONTH_TYPE = "alertInLastMonth";
    }

}
