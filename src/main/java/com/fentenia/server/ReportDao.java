/*
 * Stores each report setting as XML text written and read by ObjectXMLConvertor. Every statement
 * is bound to this DAO's customer ID, so a report ID that belongs to another customer reads as
 * absent and cannot be changed or deleted. SQL errors are logged, and callers get null, an empty
 * map, -1 or false instead of an exception.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.fentenia.data.ReportSettingBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Saved report settings of a customer (fm_report, the setting kept as XML), each of the user who
 * saved it: the Reports tab lists, saves and deletes them, ReportChartServlet reads one by its id.
 */
public class ReportDao extends Dao4Customer {
	static Log _logger = LogFactory.getLog(ReportDao.class);

	public ReportDao(long customerID) {
		super(customerID);
	}

	public ReportSettingBase getReportSetting(long reportID) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = this.getConnection();
			// The customer filter makes an unknown report ID, or one of another customer, yield
			// null just like a missing one.
			pstmt = conn.prepareStatement("select setting_c from fm_report where id_c=? and customer_id_c=?");
			pstmt.setLong(1, reportID);
			pstmt.setLong(2, this.getCustomerID());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return (ReportSettingBase) ObjectXMLConvertor.getInstance().fromXML(rs.getString("setting_c"));
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return null;
	}

	/**
	 * The user's reports by their ids, oldest first.
	 */
	public TreeMap<Long, ReportSettingBase> getReports(long userID) {
		TreeMap<Long, ReportSettingBase> reports = new TreeMap<Long, ReportSettingBase>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = this.getConnection();
			pstmt = conn.prepareStatement("select id_c, setting_c from fm_report where customer_id_c=? and user_id_c=? order by id_c");
			pstmt.setLong(1, this.getCustomerID());
			pstmt.setLong(2, userID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// The TreeMap keyed by id_c sets the iteration order: keys ascend by ID whatever
				// order the rows arrive in.
				reports.put(rs.getLong("id_c"), (ReportSettingBase) ObjectXMLConvertor.getInstance().fromXML(rs.getString("setting_c")));
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return reports;
	}

	/**
	 * Adds the report when reportID is 0 or less, else changes the user's report of that id.
	 * Answers the report's id, or -1 when it was not stored.
	 */
	public long saveReport(long reportID, long userID, ReportSettingBase setting) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = this.getConnection();
			// A new ID comes from nextID. The insert and the update list their columns in the same
			// order (setting, id, customer, user), so one set of bindings below serves both.
			if (reportID <= 0) {
				reportID = nextID();
				pstmt = conn.prepareStatement("insert into fm_report (setting_c, id_c, customer_id_c, user_id_c) values(?,?,?,?)");
			} else {
				pstmt = conn.prepareStatement("update fm_report set setting_c=? where id_c=? and customer_id_c=? and user_id_c=?");
			}
			pstmt.setString(1, ObjectXMLConvertor.getInstance().toXML(setting));
			pstmt.setLong(2, reportID);
			pstmt.setLong(3, this.getCustomerID());
			pstmt.setLong(4, userID);
			// An update that matches no row, such as a report of another user, changes nothing and
			// answers -1.
			return pstmt.executeUpdate() == 1 ? reportID : -1;
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, pstmt, null);
		}
		return -1;
	}

	public boolean deleteReport(long reportID, long userID) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = this.getConnection();
			pstmt = conn.prepareStatement("delete from fm_report where id_c=? and customer_id_c=? and user_id_c=?");
			pstmt.setLong(1, reportID);
			pstmt.setLong(2, this.getCustomerID());
			pstmt.setLong(3, userID);
			// True only when exactly one row was removed, so an unknown ID or another user's
			// report gives false.
			return pstmt.executeUpdate() == 1;
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, pstmt, null);
		}
		return false;
	}
}
