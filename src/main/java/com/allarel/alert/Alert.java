/*
 * Holds one alert as a serializable bean: the agent's ID, a type and a severity as int codes, a
 * timestamp and comments, each with a plain getter and setter. setTimestamp keeps the given Date
 * object itself, so later changes to that Date show in the alert.
 */
package com.allarel.alert;

import java.io.Serializable;
import java.util.Date;

/**
 * Something an agent or the inventory reports to the administrators.
 */
public class Alert implements Serializable {
    private long _agentID;
    private int _type;
    private int _severity;
    private Date _timestamp;
    private String _comments;

    public long getAgentID() {
        return _agentID;
    }

    public void setAgentID(long agentID) {
        _agentID = agentID;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public int getSeverity() {
        return _severity;
    }

    public void setSeverity(int severity) {
        _severity = severity;
    }

    public Date getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(Date timestamp) {
        _timestamp = timestamp;
    }

    public String getComments() {
        return _comments;
    }

    public void setComments(String comments) {
        _comments = comments;
    }
}
