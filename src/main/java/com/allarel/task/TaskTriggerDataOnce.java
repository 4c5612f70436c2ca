package com.allarel.task;

import java.util.Date;

/**
 * Run once on the start date, at the start time.
 */
public class TaskTriggerDataOnce extends TaskTriggerData {
    private Date _startDate;

    public Date getStartDate() {
        return _startDate;
    }

    public void setStartDate(Date startDate) {
        _startDate = startDate;
    }
}
