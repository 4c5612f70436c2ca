/*
 * Checks the SQL helper's generated statements by running them on a fresh MariaDB database: the
 * paging wrapper, the row-count wrapper and the time-zone conversion of a date field. setUp makes
 * the database and keeps one connection to it for the queries. It also stores ten properties
 * through Dao.setProperty, which the paging test reads back from property_t. tearDown closes that
 * connection before it drops the database.
 */
package com.common.server;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SQLTest
{
	private TestDatabase _db;
	private Connection _conn;

	@Before
	public void setUp() throws Exception
	{
		_db = TestDatabase.create();
		_conn = _db.getConnection();
		// Ten rows, p0 to p9; with one digit each, ORDER BY name_c sorts them in numeric order
		// too.
		for (int i = 0; i < 10; i++)
			Dao.setProperty("p" + i, "v" + i);
	}

	@After
	public void tearDown() throws Exception
	{
		_conn.close();
		_db.drop();
	}

	@Test
	public void pagingGivesTheRowsOfThePageAndCountAllRows() throws Exception
	{
		String sql = "SELECT name_c FROM property_t WHERE name_c LIKE ? ORDER BY name_c";
		// Offset 3 and 4 rows: of p0..p9, the page holds the fourth to the seventh row, p3 to p6.
		PreparedStatement ps = _conn.prepareStatement(SQL.getInstance().getPagingSQL(sql, 3, 4));
		// The LIKE placeholder is still parameter 1 in the wrapped statement.
		ps.setString(1, "p%");
		List<String> names = new ArrayList<String>();
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			names.add(rs.getString(1));
		assertEquals("[p3, p4, p5, p6]", names.toString());

		// count wraps the same query and counts all ten matching rows, not a page of them.
		ps = _conn.prepareStatement(SQL.getInstance().count(sql));
		ps.setString(1, "p%");
		assertEquals(10, new Dao().getRecordCount(ps));
	}

	@Test
	public void convertTzFieldGivesTheTimeOfTheUsersZone() throws Exception
	{
		Dao4Customer dao = new Dao4Customer(0);
		// getTzInHour writes a zone's offset as sign, hours and minutes, and keeps the half hour
		// of -05:30.
		String userTz = dao.getTzInHour(TimeZone.getTimeZone("GMT+08:00"));
		String serverTz = dao.getTzInHour(TimeZone.getTimeZone("GMT-05:30"));
		assertEquals("+08:00", userTz);
		assertEquals("-05:30", serverTz);

		// The arguments are field, user zone, server zone. Worked: 12:00 at -05:30 is 17:30 UTC,
		// which is 01:30 of the next day at +08:00, a shift of 13.5 hours.
		String field = SQL.getInstance().getConvertTzField("CAST('2020-01-01 12:00:00' AS DATETIME)", userTz, serverTz);
		assertEquals("2020-01-02 01:30:00", query("SELECT CAST(" + field + " AS CHAR)"));
		// the day of the user, as the dashboard counts tickets
		assertEquals("2020-01-02", query("SELECT CAST(" + field + " AS DATE)"));
		// without a user zone the field stays as it is
		assertEquals("t.CREATE_DATE_C", SQL.getInstance().getConvertTzField("t.CREATE_DATE_C", null, null));
	}

	/**
	 * Runs a one-row query and returns the first column of its first row; the statement stays open
	 * until tearDown closes the connection.
	 */
	private String query(String sql) throws Exception
	{
		ResultSet rs = _conn.createStatement().executeQuery(sql);
		rs.next();
		return rs.getString(1);
	}
}
