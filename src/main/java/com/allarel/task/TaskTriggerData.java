/*
 * Base of the trigger kinds stored with a deployment: an id and a time of day, which subclasses
 * extend with dates, modes and months. NOW is one shared static instance, so calling its setters
 * changes it for every holder of NOW.
 */
package com.allarel.task;

import java.io.Serializable;

/**
 * When a task runs. The kinds are its subclasses.
 */
public class TaskTriggerData implements Serializable {
    /** Run at once. */
    public static final TaskTriggerData NOW = new TaskTriggerDataNow();

    private long _id;
    /**
     * Starts as 00:00:00 rather than null, so getStartTime returns null only after
     * setStartTime(null).
     */
    private TaskStartTime _startTime = new TaskStartTime();

    public long getID() {
        return _id;
    }

    public void setID(long id) {
        _id = id;
    }

    public TaskStartTime getStartTime() {
        return _startTime;
    }

    public void setStartTime(TaskStartTime startTime) {
        _startTime = startTime;
    }

    /**
     * The time of day a task starts.
     */
    public static class TaskStartTime implements Serializable {
        private int _hour;
        private int _minute;
        private int _second;

        public TaskStartTime() {
        }

        /**
         * Values are stored exactly as given, with no range check, so an hour of 25 stays 25.
         */
        public TaskStartTime(int hour, int minute, int second) {
            _hour = hour;
            _minute = minute;
            _second = second;
        }

        public int getHour() {
            return _hour;
        }

        public int getMinute() {
            return _minute;
        }

        public int getSecond() {
            return _second;
        }
    }
}
