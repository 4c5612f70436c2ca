/*
 * Deletes task_agent_t rows whose create_time_c is more than 30 days before now; run only calls
 * this cleanup, so the job can be handed to any executor of Runnable. Failures are logged, and the
 * connection and statement are closed in every case.
 */
package com.allarel.server;

import com.common.server.DBUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class SchedulerCleanerJob implements Runnable, Serializable {

	static Log _logger = LogFactory.getLog(SchedulerCleanerJob.class);

	public SchedulerCleanerJob() {
	}
	
	
	
	public void cleanTaskAgent() {
		Connection conn = null;
		PreparedStatement st = null;

		try {
			conn = DBUtils.getConnection();

			st = conn
					.prepareStatement("DELETE FROM task_agent_t WHERE create_time_c < ?");

			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// The calendar is lenient by default, so early in the year a negative day of year
			// rolls back into the previous year instead of failing.
			c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 30);
			st.setTimestamp(1, new Timestamp(c.getTime().getTime()));

			 st.executeUpdate();

		} catch (Exception e) {
			_logger.error("error", e);
		} finally {
			DBUtils.close(conn, st, null);
		}
	}

	public void run() {
		cleanTaskAgent();
	}

}
