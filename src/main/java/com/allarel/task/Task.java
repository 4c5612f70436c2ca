package com.allarel.task;

import java.io.Serializable;

/**
 * One job of a deployment, run by each target agent.
 */
public class Task implements Serializable {
    private long _id;
    private String _taskName;

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    public String getTaskName() {
        return _taskName;
    }

    public void setTaskName(String taskName) {
        _taskName = taskName;
    }
}
