package com.allarel.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Run in the given months (1-12): on a day of the month (perform-on mode 1) or on the first given weekday (mode 0).
 */
public class TaskTriggerDataMonthly extends TaskTriggerData {
    private int _performOnMode;
    private int _day;
    private int _firstDay;
    private ArrayList<Integer> _months;

    public int getPerformOnMode() {
        return _performOnMode;
    }

    public void setPerformOnMode(int performOnMode) {
        _performOnMode = performOnMode;
    }

    public int getDay() {
        return _day;
    }

    public void setDay(int day) {
        _day = day;
    }

    public int getFirstDay() {
        return _firstDay;
    }

    public void setFirstDay(int firstDay) {
        _firstDay = firstDay;
    }

    public ArrayList<Integer> getMonths() {
        return _months;
    }

    public void setMonths(ArrayList<Integer> months) {
        _months = months;
    }
}
