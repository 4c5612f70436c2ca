/*
 * Pairs an executable name with the agent it concerns; both fields start null and are only set and
 * read through the accessors.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class RunPermission implements Serializable {
	private String _exeName;
	private AgentInfo _agent;
	
	public String getExeName() {
		return _exeName;
	}
	public void setExeName(String exeName) {
		_exeName = exeName;
	}
	public AgentInfo getAgent() {
		return _agent;
	}
	public void setAgent(AgentInfo agent) {
		_agent = agent;
	}
	
	
	
}
