/*
 * Stores each alert as one alert_t row, using a connection taken from the customer's AgentDao. The
 * row holds the alert's agent, type, severity, time and comments.
 */
package com.allarel.server;

import com.allarel.alert.Alert;
import com.common.server.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Keeps the alerts that agents and inventory changes raise, per customer.
 */
public class AlertsManager {
	static Log _logger = LogFactory.getLog(AlertsManager.class);

	private static final AlertsManager _instance = new AlertsManager();

	public static AlertsManager getInstance() {
		return _instance;
	}

	public void addAlert(Alert alert, long customerID) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DaoManager.getInstance().getAgentDao(customerID).getConnection();
			// The customer ID is bound from the argument, not read from the alert.
			ps = conn.prepareStatement("INSERT INTO alert_t(customer_id_c, agent_id_c, type_c, severity_c, time_c, comments_c) VALUES(?,?,?,?,?,?)");
			ps.setLong(1, customerID);
			ps.setLong(2, alert.getAgentID());
			ps.setInt(3, alert.getType());
			ps.setInt(4, alert.getSeverity());
			// The alert's time becomes a SQL Timestamp at millisecond precision; a null time
			// throws here and is caught and logged below.
			ps.setTimestamp(5, new Timestamp(alert.getTimestamp().getTime()));
			ps.setString(6, alert.getComments());
			ps.executeUpdate();
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the caller carries on and the alert is
			// simply not stored.
			_logger.error("", e);
		} finally {
			// The statement and the connection are handed to DBUtils.close whether or not the
			// insert succeeded.
			DBUtils.close(conn, ps, null);
		}
	}
}
