/*
 * Reads and changes the ticket types in fm_ticket_type for one customer, using the customer ID
 * held by the DAO base. The list queries share LIST_WHERE, so the plain list and the paged list
 * see the same rows: the customer's own types plus those of customer 0, without deleted ones.
 * Lookup by ID has no such filter. Each public method opens and closes its own connection, except
 * the lookup that takes a caller's connection. Errors are logged, and the methods then return
 * null, false, or what was read so far.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Ticket types (fm_ticket_type). The seeded types of customer 0 ("request", "problem") are shared
 * by every customer, as the statuses are; a deleted type stays readable by ID for its tickets.
 */
public class TicketTyper extends Dao4Customer {
	static Log _logger = LogFactory.getLog(TicketTyper.class);

	private static final String LIST_WHERE = " FROM fm_ticket_type WHERE (CUSTOMER_ID_C=? OR CUSTOMER_ID_C=0) AND DELETED_C=0";

	public TicketTyper(long customerID) {
		super(customerID);
	}

	public TicketType getTicketType(long typeID) {
		Connection conn = null;
		try {
			conn = getConnection();
			return getTicketType(typeID, conn);
		} catch (Exception e) {
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(conn, null, null);
		}
	}

	/**
	 * Uses the caller's connection and leaves it open; it matches by ID alone, so deleted types
	 * and other customers' types are found too.
	 */
	public TicketType getTicketType(long typeID, Connection conn) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT ID_C, CUSTOMER_ID_C, NAME_C, DEFAULT_C FROM fm_ticket_type WHERE ID_C=?");
			ps.setLong(1, typeID);
			rs = ps.executeQuery();
			return rs.next() ? readType(rs) : null;
		} finally {
			DBUtils.close(null, ps, rs);
		}
	}

	public ArrayList<TicketType> getTicketTypes() {
		ArrayList<TicketType> types = new ArrayList<TicketType>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement("SELECT ID_C, CUSTOMER_ID_C, NAME_C, DEFAULT_C" + LIST_WHERE + " ORDER BY ID_C");
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			// On an error the list returned holds the rows read before it, possibly none.
			while (rs.next())
				types.add(readType(rs));
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return types;
	}

	public List<TicketType> getAllTicketTypes(User user) {
		// The user is not used; every caller gets the same list.
		return getTicketTypes();
	}

	/**
	 * Adds one page of types to the list and returns the count of all types.
	 */
	public int getTicketTypes(SimplePagingConfig config, List<TicketType> types) {
		int count = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// The count uses the same WHERE as the page query, so the total matches the rows that
			// paging walks through.
			ps = conn.prepareStatement("SELECT COUNT(ID_C) AS CNT" + LIST_WHERE);
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			if (rs.next())
				count = rs.getInt("CNT");
			// The count statement is closed before its variables are reused for the page query.
			DBUtils.close(null, ps, rs);
			ps = conn.prepareStatement(SQL.getInstance().getPagingSQL(
					"SELECT ID_C, CUSTOMER_ID_C, NAME_C, DEFAULT_C" + LIST_WHERE + " ORDER BY ID_C",
					config.getOffset(), config.getLimit()));
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			while (rs.next())
				types.add(readType(rs));
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return count;
	}

	public TicketType addTicketType(TicketType type) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// The ID is set before the insert, so after a failed insert the passed type may
			// already carry it although null is returned.
			type.setID(nextID());
			// New types start with the other flags at zero, so they are never default and can
			// later be deleted.
			ps = conn.prepareStatement("INSERT INTO fm_ticket_type (ID_C, CUSTOMER_ID_C, NAME_C, LINK_TO_PROBLEM_C, WITH_DATE_C, DEFAULT_C, DELETED_C) VALUES(?,?,?,0,0,0,0)");
			ps.setLong(1, type.getID());
			ps.setLong(2, getCustomerID());
			ps.setString(3, type.getName());
			ps.executeUpdate();
			type.setCustomerID(getCustomerID());
			type.setDefault(false);
			return type;
		} catch (Exception e) {
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Marks the type deleted; its tickets keep it. The seeded default types stay, since a ticket
	 * without a type falls back on type 0.
	 */
	public boolean deleteTicketType(long typeID) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// Only the customer's own non-default type can change, so customer-0 types cannot be
			// deleted through another customer.
			ps = conn.prepareStatement("UPDATE fm_ticket_type SET DELETED_C=1 WHERE ID_C=? AND CUSTOMER_ID_C=? AND DEFAULT_C=0");
			ps.setLong(1, typeID);
			ps.setLong(2, getCustomerID());
			// True when exactly one row matched; a type already deleted still matches and returns
			// true again.
			return ps.executeUpdate() == 1;
		} catch (Exception e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	private TicketType readType(ResultSet rs) throws SQLException {
		TicketType type = new TicketType();
		type.setID(rs.getLong("ID_C"));
		type.setCustomerID(rs.getLong("CUSTOMER_ID_C"));
		type.setName(rs.getString("NAME_C"));
		// Only the value 1 counts as default.
		type.setDefault(rs.getInt("DEFAULT_C") == 1);
		return type;
	}
}
