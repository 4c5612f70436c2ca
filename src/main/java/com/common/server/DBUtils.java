package com.common.server;

import com.common.client.data.Customer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * JNDI access to the databases. The central database is the DataSource "jdbc/ds"; a customer
 * row may name another DataSource of the same environment.
 */
public class DBUtils
{
	static Log _logger = LogFactory.getLog(DBUtils.class);

	public static final String DEFAULT_DATASOURCE = "jdbc/ds";
	private static final String ENV = "java:comp/env/";

	// "table.column" -> column size
	private static Hashtable<String, Integer> _columnSizes = new Hashtable<String, Integer>();

	public static DataSource getDataSource(String name) throws NamingException
	{
		return (DataSource) new InitialContext().lookup(ENV + name);
	}

	public static Connection getConnection() throws NamingException, SQLException
	{
		return getDataSource(DEFAULT_DATASOURCE).getConnection();
	}

	/**
	 * A customer without a DataSource name, or with the central one, lives in the central database.
	 */
	public static boolean isInLocalDB(String dataSource)
	{
		return dataSource == null || dataSource.length() == 0 || DEFAULT_DATASOURCE.equals(dataSource);
	}

	public static void close(Connection conn, Statement st, ResultSet rs)
	{
		try
		{
			if (rs != null)
				rs.close();
		}
		catch (SQLException e)
		{
			_logger.error("", e);
		}
		try
		{
			if (st != null)
				st.close();
		}
		catch (SQLException e)
		{
			_logger.error("", e);
		}
		try
		{
			if (conn != null)
				conn.close();
		}
		catch (SQLException e)
		{
			_logger.error("", e);
		}
	}

	public static void rollback(Connection conn)
	{
		try
		{
			if (conn != null)
				conn.rollback();
		}
		catch (SQLException e)
		{
			_logger.error("", e);
		}
	}

	/**
	 * The customer row of the central database, or null when there is none or it can't be read.
	 */
	public static Customer getCustomer(long customerID)
	{
		Connection conn = null;
		try
		{
			conn = getConnection();
			return CustomerDao.getInstance().getCustomer(customerID, conn);
		}
		catch (Exception e)
		{
			_logger.error("", e);
			return null;
		}
		finally
		{
			close(conn, null, null);
		}
	}

	/**
	 * Cuts the value to the size of the column in the central database. The value is returned
	 * unchanged when the size can't be read.
	 */
	public static String cutLongString(String value, String table, String column)
	{
		if (value == null)
			return null;
		String key = (table + "." + column).toLowerCase();
		Integer size = _columnSizes.get(key);
		if (size == null)
		{
			Connection conn = null;
			ResultSet rs = null;
			try
			{
				conn = getConnection();
				DatabaseMetaData meta = conn.getMetaData();
				rs = meta.getColumns(conn.getCatalog(), null, table, column);
				if (!rs.next())
					return value;
				size = rs.getInt("COLUMN_SIZE");
				_columnSizes.put(key, size);
			}
			catch (Exception e)
			{
				_logger.error("", e);
				return value;
			}
			finally
			{
				close(conn, null, rs);
			}
		}
		return value.length() > size ? value.substring(0, size) : value;
	}
}
