package com.allarel.common;

import java.io.Serializable;

/**
 * What registering an agent gave: its ID, and whether it was known already.
 */
public class AgentRegisterResult implements Serializable {
    private long _agentID;
    private boolean _exists;

    public long getAgentID() {
        return _agentID;
    }

    public void setAgentID(long agentID) {
        _agentID = agentID;
    }

    public boolean isExists() {
        return _exists;
    }

    public void setExists(boolean exists) {
        _exists = exists;
    }
}
