/*
 * Tests CustomerDao and DBUtils against a fresh TestDatabase. Each test starts with customers 2
 * (Beta) and 1 (Acme) and three users with roles 1, 3 and 2. The DAO is used both with and without
 * the test's own connection, and results are checked by reading tables back over that connection,
 * which is closed before the database is dropped.
 */
package com.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.client.data.Customer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CustomerDaoTest
{
	private TestDatabase _db;
	private Connection _conn;

	@Before
	public void setUp() throws Exception
	{
		_db = TestDatabase.create();
		_conn = _db.getConnection();
		// Customer 2 is inserted before customer 1, so the ordered list asserted later does not
		// follow insertion order.
		_db.execute("INSERT INTO customer_t (customer_id_c, customer_name_c, datasource_c, url_tail_c, edition_c)"
				+ " VALUES (2, 'Beta', 'jdbc/ds', 'beta', 3), (1, 'Acme', 'jdbc/ds', 'acme', 1)",
				"INSERT INTO user_t (id_c, name_c, customer_id_c, role_c) VALUES (10, 'admin', 1, 1),"
						+ " (11, 'requester', 1, 3), (12, 'agent', 2, 2)");
	}

	@After
	public void tearDown() throws Exception
	{
		_conn.close();
		_db.drop();
	}

	@Test
	public void customersAreFoundByUrlTailAndId() throws Exception
	{
		Customer beta = CustomerDao.getInstance().getCustomerByUrlTail("beta");
		assertEquals(2, beta.getId());
		assertEquals("Beta", beta.getName());
		assertEquals(3, beta.getEdition());
		// The overload that takes a connection returns null for an unknown URL tail.
		assertNull(CustomerDao.getInstance().getCustomerByUrlTail("gamma", _conn));

		assertEquals("acme", DBUtils.getCustomer(1).getUrlTail());
		// An unknown ID gives null.
		assertNull(DBUtils.getCustomer(5));

		List<Long> ids = new ArrayList<Long>();
		for (Customer c : CustomerDao.getInstance().getAllCustomers())
			ids.add(c.getId());
		// getAllCustomers returns the customers ordered by ID.
		assertEquals("[1, 2]", ids.toString());

		assertTrue(CustomerDao.getInstance().existCustomer("Acme", _conn));
		assertFalse(CustomerDao.getInstance().existCustomer("Gamma", _conn));
		assertTrue(CustomerDao.getInstance().existCustomer(2, _conn));
		assertFalse(CustomerDao.getInstance().existCustomer(3, _conn));
	}

	@Test
	public void adminCountLeavesOutEndUsersOfAllCustomers()
	{
		// Of the three users across both customers, the two with roles 1 and 2 are counted and the
		// role-3 user is not.
		assertEquals(2, CustomerDao.getInstance().getAdminCount());
	}

	@Test
	public void lastLoginIsSetForTheCustomerOnly() throws Exception
	{
		// Only customer 1 gets a timestamp; customer 2, the second row by ID, stays null.
		CustomerDao.getInstance().updateLastLogin(1);
		ResultSet rs = _conn.createStatement().executeQuery(
				"SELECT customer_id_c, last_login_c FROM customer_t ORDER BY customer_id_c");
		rs.next();
		assertNotNull(rs.getTimestamp(2));
		rs.next();
		assertNull(rs.getTimestamp(2));
	}

	@Test
	public void newCustomerGetsDefaultCategories() throws Exception
	{
		// Adds three categories for customer 2.
		CustomerDao.getInstance().initCategories(_conn, 2);
		ResultSet rs = _conn.createStatement().executeQuery(
				"SELECT COUNT(*) FROM fm_category WHERE customer_id_c=2");
		rs.next();
		assertEquals(3, rs.getInt(1));
	}

	@Test
	public void longStringsAreCutToTheColumnSize()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 300; i++)
			sb.append('x');
		// 300 characters are cut to 255 for this column, and a shorter string comes back
		// unchanged.
		assertEquals(255, DBUtils.cutLongString(sb.toString(), "fm_category", "category_c").length());
		assertEquals("short", DBUtils.cutLongString("short", "fm_category", "category_c"));
	}
}
