package com.common.server;

/**
 * SQL pieces that differ between databases; this is the MySQL dialect.
 */
public class SQL
{
	private static SQL _instance = new SQL();

	public static SQL getInstance()
	{
		return _instance;
	}

	public static boolean isMySQLDatabase()
	{
		return true;
	}

	/**
	 * The rows offset to offset+limit-1 of the query.
	 */
	public String getPagingSQL(String sql, int offset, int limit)
	{
		return sql + " LIMIT " + offset + ", " + limit;
	}

	/**
	 * A query giving the number of rows of the query in its one column.
	 */
	public String count(String sql)
	{
		return "SELECT COUNT(*) FROM (" + sql + ") count_t";
	}

	/**
	 * The field, stored in the server's zone, as a time of the user's zone. The zones are offsets
	 * such as "+08:00"; without both the field is returned unchanged.
	 */
	public String getConvertTzField(String field, String userTz, String serverTz)
	{
		if (userTz == null || serverTz == null)
			return field;
		return "CONVERT_TZ(" + field + ", '" + serverTz + "', '" + userTz + "')";
	}
}
