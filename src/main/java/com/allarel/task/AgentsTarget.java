package com.allarel.task;

import com.allarel.web.common.AgentInfo;
import java.util.List;

/**
 * A target given as a list of agents.
 */
public class AgentsTarget extends TaskTarget {
    private List<AgentInfo> _computers;

    public List<AgentInfo> getComputers() {
        return _computers;
    }

    public void setComputers(List<AgentInfo> computers) {
        _computers = computers;
    }
}
