/*
 * Records the outcome of one task on one agent: the deployment and agent ids, the device and task
 * names for display, a numeric status, a result text and a creation time. It is a plain
 * Serializable bean; ids and status default to 0, and the other fields default to null.
 */
package com.allarel.task;

import java.io.Serializable;
import java.util.Date;

/**
 * How one task of a deployment went on one agent.
 */
public class Task4Agent implements Serializable {
    private long _deploymentID;
    /**
     * A long here, whereas CometAgent holds its agent ID as a String.
     */
    private long _agentID;
    private String _deviceName;
    private String _taskName;
    private int _status;
    private String _result;
    /**
     * Stays null until setCreateTime is called; nothing in this class fills it in.
     */
    private Date _createTime;

    public long getDeploymentID() {
        return _deploymentID;
    }

    public void setDeploymentID(long deploymentID) {
        _deploymentID = deploymentID;
    }

    public long getAgentID() {
        return _agentID;
    }

    public void setAgentID(long agentID) {
        _agentID = agentID;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public void setDeviceName(String deviceName) {
        _deviceName = deviceName;
    }

    public String getTaskName() {
        return _taskName;
    }

    public void setTaskName(String taskName) {
        _taskName = taskName;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        _status = status;
    }

    public String getResult() {
        return _result;
    }

    public void setResult(String result) {
        _result = result;
    }

    public Date getCreateTime() {
        return _createTime;
    }

    public void setCreateTime(Date createTime) {
        _createTime = createTime;
    }
}
