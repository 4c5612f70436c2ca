/*
 * Agent status goes through the per-customer AgentDao. A service message sets ONLINE with the
 * version and build number, a removed client sets OFFLINE with both null, and isOnline reads the
 * value back from that DAO.
 */
package com.allarel.server;

import com.allarel.server.servlets.cometd.ClientRemovedListener;
import com.allarel.server.servlets.cometd.ServiceMessageListener;

import java.util.HashMap;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Keeps the agents' online status: an agent is online (1) from its register message on the
 * service channel until its cometd client goes away (0).
 */
public class AgentsManager implements ServiceMessageListener, ClientRemovedListener {
	static Log _logger = LogFactory.getLog(AgentsManager.class);

	/**
	 * The single shared instance; the class keeps no state of its own, so all status lives in the
	 * database.
	 */
	public static final AgentsManager INSTANCE = new AgentsManager();

	public static final short OFFLINE = 0;
	public static final short ONLINE = 1;

	public short isOnline(long agentID, long customerID) {
		try {
			return DaoManager.getInstance().getAgentDao(customerID).isOnline(agentID);
		} catch (Exception e) {
			_logger.error("", e);
			// Any failure to read is logged and reported as OFFLINE, so callers never see an
			// exception.
			return OFFLINE;
		}
	}

	public void onReceived(HashMap<String, Object> msg) {
		// IDs arrive as strings and are parsed in setStatus, where a missing or non-numeric one is
		// caught and logged.
		setStatus((String) msg.get("agentID"), (String) msg.get("customerID"), ONLINE, (String) msg.get("version"),
				(String) msg.get("buildNumber"));
	}

	public void onClientRemoved(String agentID, String customerID) {
		setStatus(agentID, customerID, OFFLINE, null, null);
	}

	private void setStatus(String agentID, String customerID, short status, String version, String buildNumber) {
		try {
			// Both IDs are parsed inside the try, so a bad one is logged with both raw values
			// instead of propagating.
			DaoManager.getInstance().getAgentDao(Long.parseLong(customerID)).updateStatus(Long.parseLong(agentID), status,
					version, buildNumber);
		} catch (Exception e) {
			_logger.error("agent " + agentID + " of customer " + customerID, e);
		}
	}
}
