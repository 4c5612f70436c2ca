package com.allarel.task;

import java.util.Date;

/**
 * Run every day (perform mode 0) or on weekdays (1) from the start date.
 */
public class TaskTriggerDataDaily extends TaskTriggerData {
    private Date _startDate;
    private int _performMode;

    public Date getStartDate() {
        return _startDate;
    }

    public void setStartDate(Date startDate) {
        _startDate = startDate;
    }

    public int getPerformMode() {
        return _performMode;
    }

    public void setPerformMode(int performMode) {
        _performMode = performMode;
    }
}
