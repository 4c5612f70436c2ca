/*
 * Reads customer_t rows into Customer objects and makes a few writes for customers in the central
 * database. Methods without a Connection parameter open one through DBUtils and close it in
 * finally. Methods given a Connection close only the statements they prepare and leave the
 * connection to the caller. Every customer query is SELECT_CUSTOMER plus a WHERE or ORDER BY
 * clause, and each row goes through readCustomers and readCustomer, so a column added to the
 * select must also be read there.
 */
package com.common.server;

import com.common.client.data.Customer;
import com.common.client.data.TimeZoneData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The customers (customer_t) of the central database, as the shared code needs them.
 */
public class CustomerDao
{
	/**
	 * Used only by getAdminCount, to log the error before it falls back.
	 */
	static Log _logger = LogFactory.getLog(CustomerDao.class);

	/**
	 * The column names here must match the ones readCustomer reads; callers append " WHERE ..." or
	 * " ORDER BY ...", so the string ends right after the table name.
	 */
	private static final String SELECT_CUSTOMER = "SELECT CUSTOMER_ID_C, CUSTOMER_NAME_C, CREATE_TIME_C,"
			+ " DATASOURCE_C, URL_TAIL_C, validated_C, TIME_OFFSET_C, time_zone_id_c, HOST_C, TITLE_C, LOGO_C,"
			+ " wblist_type_c, edition_c, password_level_c FROM customer_t";

	// the categories a new customer starts with
	private static final String[] DEFAULT_CATEGORIES = { "Hardware", "Software", "Other" };

	private static CustomerDao _instance = new CustomerDao();

	public static CustomerDao getInstance()
	{
		return _instance;
	}

	/**
	 * Reads the current row only. The time zone gets just its offset and ID, leaving its JSON
	 * null. HOST_C is kept in its stored comma-wrapped form, so getUnFormattedDomains is what
	 * turns ",a.com,b.com," back into "a.com,b.com".
	 */
	private static Customer readCustomer(ResultSet rs) throws SQLException
	{
		Customer customer = new Customer();
		customer.setId(rs.getLong("CUSTOMER_ID_C"));
		customer.setName(rs.getString("CUSTOMER_NAME_C"));
		customer.setCreateTime(rs.getTimestamp("CREATE_TIME_C"));
		customer.setDataSource(rs.getString("DATASOURCE_C"));
		customer.setUrlTail(rs.getString("URL_TAIL_C"));
		customer.setStatus(rs.getShort("validated_C"));
		TimeZoneData data = new TimeZoneData();
		data.setOffset(rs.getInt("TIME_OFFSET_C"));
		data.setId(rs.getString("time_zone_id_c"));
		customer.setTimeZoneData(data);
		customer.setDomains(rs.getString("HOST_C"));
		customer.setTitle(rs.getString("TITLE_C"));
		customer.setLogo(rs.getString("LOGO_C"));
		customer.setWBListType(rs.getInt("wblist_type_c"));
		customer.setEdition(rs.getShort("edition_c"));
		customer.setPasswordPolicy(rs.getShort("password_level_c"));
		return customer;
	}

	/**
	 * Closes the result set it opens but not the statement, which stays with the caller to close.
	 */
	private static List<Customer> readCustomers(PreparedStatement ps) throws SQLException
	{
		List<Customer> customers = new ArrayList<Customer>();
		ResultSet rs = ps.executeQuery();
		try
		{
			while (rs.next())
				customers.add(readCustomer(rs));
		}
		finally
		{
			rs.close();
		}
		return customers;
	}

	public List<Customer> getAllCustomers() throws NamingException, SQLException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement(SELECT_CUSTOMER + " ORDER BY CUSTOMER_ID_C");
			return readCustomers(ps);
		}
		finally
		{
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Gives null when no row has the ID; when rows are found, only the first is returned.
	 */
	public Customer getCustomer(long customerID, Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(SELECT_CUSTOMER + " WHERE CUSTOMER_ID_C=?");
		try
		{
			ps.setLong(1, customerID);
			List<Customer> customers = readCustomers(ps);
			return customers.isEmpty() ? null : customers.get(0);
		}
		finally
		{
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Opens its own connection for the lookup and closes it once the overload that takes a
	 * connection returns.
	 */
	public Customer getCustomerByUrlTail(String urlTail) throws NamingException, SQLException
	{
		Connection conn = null;
		try
		{
			conn = DBUtils.getConnection();
			return getCustomerByUrlTail(urlTail, conn);
		}
		finally
		{
			DBUtils.close(conn, null, null);
		}
	}

	public Customer getCustomerByUrlTail(String urlTail, Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(SELECT_CUSTOMER + " WHERE URL_TAIL_C=?");
		try
		{
			ps.setString(1, urlTail);
			List<Customer> customers = readCustomers(ps);
			// When several customers share the URL tail, the first row the database returns wins.
			return customers.isEmpty() ? null : customers.get(0);
		}
		finally
		{
			DBUtils.close(null, ps, null);
		}
	}

	public boolean existCustomer(String customerName, Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("SELECT CUSTOMER_ID_C FROM customer_t WHERE CUSTOMER_NAME_C=?");
		try
		{
			ps.setString(1, customerName);
			return exists(ps);
		}
		finally
		{
			DBUtils.close(null, ps, null);
		}
	}

	public boolean existCustomer(long customerID, Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("SELECT CUSTOMER_ID_C FROM customer_t WHERE CUSTOMER_ID_C=?");
		try
		{
			ps.setLong(1, customerID);
			return exists(ps);
		}
		finally
		{
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * True as soon as the query returns at least one row; the row's contents are not read.
	 */
	private static boolean exists(PreparedStatement ps) throws SQLException
	{
		ResultSet rs = ps.executeQuery();
		try
		{
			return rs.next();
		}
		finally
		{
			rs.close();
		}
	}

	/**
	 * The staff (users whose role is not 3, the end user) of all customers. On an error this gives
	 * Integer.MAX_VALUE, so that no staff limit is passed.
	 */
	public int getAdminCount()
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT COUNT(NAME_C) AS CNT FROM user_t WHERE ROLE_C<>?");
			ps.setInt(1, 3);
			rs = ps.executeQuery();
			// COUNT yields one row even when nothing matches, giving 0; MAX_VALUE here covers only
			// a result with no row.
			return rs.next() ? rs.getInt("CNT") : Integer.MAX_VALUE;
		}
		catch (Exception e)
		{
			_logger.error("", e);
			return Integer.MAX_VALUE;
		}
		finally
		{
			DBUtils.close(conn, ps, rs);
		}
	}

	public void updateLastLogin(long customerID) throws NamingException, SQLException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("UPDATE customer_t SET last_login_c=? WHERE CUSTOMER_ID_C=?");
			// The time comes from this server's clock. An ID that matches no customer changes
			// nothing and raises no error.
			ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			ps.setLong(2, customerID);
			ps.executeUpdate();
		}
		finally
		{
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Adds the default ticket categories of a new customer.
	 */
	public void initCategories(Connection conn, long customerID) throws SQLException
	{
		// One statement is reused for every category. Each row gets a fresh ID from Dao.nextID()
		// and the category name as its description, so three rows result: Hardware, Software and
		// Other. An exception stops the loop and leaves the rows already inserted on conn.
		PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO fm_category (ID_C, CATEGORY_C, CUSTOMER_ID_C, DESCRIPTION_C) VALUES(?,?,?,?)");
		try
		{
			for (String category : DEFAULT_CATEGORIES)
			{
				ps.setLong(1, Dao.nextID());
				ps.setString(2, category);
				ps.setLong(3, customerID);
				ps.setString(4, category);
				ps.executeUpdate();
			}
		}
		finally
		{
			DBUtils.close(null, ps, null);
		}
	}
}
