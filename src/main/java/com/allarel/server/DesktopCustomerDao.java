/*
 * Reads and writes the customers and users held in customer_t and user_t. Sign-in looks a user up
 * by name and customer and compares the passwords. Listing pages through a customer's users and
 * attaches the customer's name to each. getUserByName, getUsers and modifyUser open a connection
 * and hand it to DBUtils.close when done. addCustomer and addUser run on a connection the caller
 * supplies and leave it open. Mail settings come from the help desk's DAO, and customer settings
 * are left to the defaults.
 */
package com.allarel.server;

import com.allarel.user.User;
import com.allarel.web.client.CustomerSettings;
import com.allarel.web.client.DesktopCustomer;
import com.common.client.data.SMTPSettings;
import com.common.server.CustomerDao;
import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.SQL;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

/**
 * The central customers and their users (user_t, shared with the help desk) as the desktop part
 * signs in and manages them. Passwords are compared as stored (the client sends their MD5).
 */
public class DesktopCustomerDao extends CustomerDao {
	/**
	 * This column order fixes the indexes that readUsers reads, so the two must change together.
	 */
	private static final String SELECT_USER = "SELECT id_c, name_c, customer_id_c, role_c, password_c FROM user_t";

	/**
	 * One shared instance, returned by getDesktopInstance and, through that, by
	 * DaoManager.getCustomerDao.
	 */
	private static final DesktopCustomerDao _instance = new DesktopCustomerDao();

	public static DesktopCustomerDao getDesktopInstance() {
		return _instance;
	}

	public User getUserByName(String name, long customerID) throws NamingException, SQLException {
		Connection conn = DBUtils.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SELECT_USER + " WHERE name_c=? AND customer_id_c=?");
			ps.setString(1, name);
			ps.setLong(2, customerID);
			List<User> users = readUsers(ps);
			// If several users share the name within one customer, only the first row returned is
			// used; no row gives null.
			return users.isEmpty() ? null : users.get(0);
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * The stored user of the given name, customer and password, or null.
	 */
	public User login(User user) throws NamingException, SQLException {
		User stored = getUserByName(user.getName(), user.getCustomerID());
		// A stored null password never matches, so such a user cannot sign in; the comparison is
		// exact and case-sensitive.
		return stored != null && stored.getPassword() != null && stored.getPassword().equals(user.getPassword()) ? stored : null;
	}

	public PagingLoadResult<User> getUsers(long customerID, PagingLoadConfig config) throws NamingException, SQLException {
		String sql = SELECT_USER + " WHERE customer_id_c=? ORDER BY name_c";
		Connection conn = DBUtils.getConnection();
		PreparedStatement ps = null;
		try {
			// Without a config every user is read; with one, SQL wraps the query in its paging
			// form for the config's offset and limit.
			ps = conn.prepareStatement(config == null ? sql : SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit()));
			ps.setLong(1, customerID);
			List<User> users = readUsers(ps);
			// Each statement is closed before ps is reused, because the finally block closes only
			// the last one.
			ps.close();
			// The total counts all of the customer's users, whatever page was read.
			ps = conn.prepareStatement("SELECT count(*) FROM user_t WHERE customer_id_c=?");
			ps.setLong(1, customerID);
			ResultSet rs = ps.executeQuery();
			// count(*) always returns exactly one row, so next() needs no check.
			rs.next();
			int total = rs.getInt(1);
			rs.close();
			ps.close();
			ps = conn.prepareStatement("SELECT customer_name_c FROM customer_t WHERE customer_id_c=?");
			ps.setLong(1, customerID);
			rs = ps.executeQuery();
			// If the customer has no row in customer_t, the name is null on every user.
			String customerName = rs.next() ? rs.getString(1) : null;
			rs.close();
			for (User user : users) {
				user.setCustomerName(customerName);
			}
			// The offset is 0 when unpaged. For example, offset 20, limit 10 and 35 users give ten
			// users, offset 20 and total 35.
			return new BasePagingLoadResult<User>(users, config == null ? 0 : config.getOffset(), total);
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Maps each row by SELECT_USER's column order. The result set is closed even if a read fails,
	 * while the statement is left to the caller.
	 */
	private List<User> readUsers(PreparedStatement ps) throws SQLException {
		List<User> users = new ArrayList<User>();
		ResultSet rs = ps.executeQuery();
		try {
			while (rs.next()) {
				User user = new User();
				user.setId(rs.getLong(1));
				user.setName(rs.getString(2));
				user.setCustomerID(rs.getLong(3));
				user.setRole(rs.getInt(4));
				user.setPassword(rs.getString(5));
				users.add(user);
			}
		} finally {
			rs.close();
		}
		return users;
	}

	public void addCustomer(DesktopCustomer customer, Connection conn) throws SQLException {
		// validated_c starts at 0, and create_time_c takes the server's current time.
		PreparedStatement ps = conn.prepareStatement("INSERT INTO customer_t(customer_id_c, customer_name_c, create_time_c, datasource_c, validated_c) VALUES(?,?,?,?,0)");
		try {
			ps.setLong(1, customer.getId());
			ps.setString(2, customer.getName());
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			ps.setString(4, customer.getDataSource());
			ps.executeUpdate();
		} finally {
			// Only the statement is closed; the connection belongs to the caller.
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Adds the user with a new ID, which is set on it.
	 */
	public boolean addUser(User user, Connection conn) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("INSERT INTO user_t(id_c, name_c, customer_id_c, role_c, display_name_c, password_c, validated_c, register_date_c) VALUES(?,?,?,?,?,?,0,?)");
		try {
			// The new ID is set on the user before the insert runs, so the user keeps it even if
			// the insert fails.
			user.setId(Dao.nextID());
			ps.setLong(1, user.getId());
			ps.setString(2, user.getName());
			ps.setLong(3, user.getCustomerID());
			ps.setInt(4, user.getRole());
			ps.setString(5, user.getDisplayName());
			ps.setString(6, user.getPassword());
			ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			// True when a row was inserted; validated_c starts at 0 and the register date is now.
			return ps.executeUpdate() > 0;
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Renames the user of this ID and customer, gives it the role and, when one is given, the
	 * password.
	 */
	public boolean modifyUser(User user) throws NamingException, SQLException {
		Connection conn = DBUtils.getConnection();
		PreparedStatement ps = null;
		try {
			// COALESCE keeps the stored password when null is bound, so an edit without a password
			// leaves it unchanged.
			ps = conn.prepareStatement("UPDATE user_t SET name_c=?, role_c=?, password_c=COALESCE(?, password_c) WHERE id_c=? AND customer_id_c=?");
			ps.setString(1, user.getName());
			ps.setInt(2, user.getRole());
			ps.setString(3, user.getPassword());
			ps.setLong(4, user.getId());
			ps.setLong(5, user.getCustomerID());
			// False when no user has this ID within this customer, for example an ID that belongs
			// to another customer.
			return ps.executeUpdate() > 0;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * The help desk's outgoing mail server (the primary one when primary is true).
	 */
	public SMTPSettings getSMTPSettings(boolean primary) {
		// Taken from the help desk's own DaoManager, not from this package's.
		return com.fentenia.server.DaoManager.getInstance().getCustomerDao().getPrimarySMTP();
	}

	/**
	 * The desktop part stores no settings of its own for a customer: callers use the defaults.
	 */
	public CustomerSettings getCustomerSettings(long customerID) {
		return null;
	}
}
