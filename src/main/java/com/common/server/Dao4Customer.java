package com.common.server;

import com.common.client.data.Customer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.TimeZone;

import javax.naming.NamingException;

/**
 * Base of the DAOs of one customer; getConnection gives the database named by the customer's row.
 */
public class Dao4Customer extends Dao
{
	private long _customerID;
	private String _dataSource;

	public Dao4Customer(long customerID)
	{
		_customerID = customerID;
	}

	public long getCustomerID()
	{
		return _customerID;
	}

	/**
	 * A connection to the customer's DataSource; a customer without a row or a DataSource name
	 * uses the central database. The name is kept once the row is found. A failed JNDI lookup comes
	 * as an SQLException, as the DAOs catch only that.
	 */
	public Connection getConnection() throws SQLException
	{
		try
		{
			return connect();
		}
		catch (NamingException e)
		{
			throw new SQLException(e);
		}
	}

	private Connection connect() throws NamingException, SQLException
	{
		String dataSource = _dataSource;
		if (dataSource == null)
		{
			Connection conn = DBUtils.getConnection();
			try
			{
				Customer customer = CustomerDao.getInstance().getCustomer(_customerID, conn);
				if (customer == null)
					return conn;
				dataSource = _dataSource = customer.getDataSource() == null ? DBUtils.DEFAULT_DATASOURCE : customer.getDataSource();
				if (DBUtils.isInLocalDB(dataSource))
					return conn;
			}
			catch (SQLException e)
			{
				DBUtils.close(conn, null, null);
				throw e;
			}
			DBUtils.close(conn, null, null);
		}
		return DBUtils.isInLocalDB(dataSource) ? DBUtils.getConnection() : DBUtils.getDataSource(dataSource).getConnection();
	}

	/**
	 * The zone's offset now (daylight saving included) as the offset SQL.getConvertTzField takes,
	 * e.g. "+08:00" or "-05:30".
	 */
	protected String getTzInHour(TimeZone tz)
	{
		int offset = tz.getOffset(System.currentTimeMillis());
		int minutes = Math.abs(offset) / 60000;
		return (offset < 0 ? "-" : "+") + String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
