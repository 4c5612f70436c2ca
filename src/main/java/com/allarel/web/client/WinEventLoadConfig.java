/*
 * Serializable request carried to WinEventService.getEvents, holding the agent, the log names and
 * a day count set through plain accessors.
 */
package com.allarel.web.client;

import com.allarel.web.common.AgentInfo;
import java.io.Serializable;

/**
 * Which event logs of which agent to read, and how many days back.
 */
public class WinEventLoadConfig implements Serializable {
    private AgentInfo _agentInfo;
    private String[] _logs;
    /**
     * Zero until it is set.
     */
    private int _days;

    public AgentInfo getAgentInfo() {
        return _agentInfo;
    }

    public void setAgentInfo(AgentInfo agentInfo) {
        _agentInfo = agentInfo;
    }

    public String[] getLogs() {
        return _logs;
    }

    /**
     * The array is stored as given, not copied.
     */
    public void setLogs(String[] logs) {
        _logs = logs;
    }

    public int getDays() {
        return _days;
    }

    public void setDays(int days) {
        _days = days;
    }
}
