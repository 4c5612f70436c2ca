/*
 * Checks the static Dao helpers against a fresh MariaDB database per test: property storage, id
 * generation, password encryption and the choice of database for a customer. setUp makes the
 * database through TestDatabase.create(), which binds it as java:comp/env/jdbc/ds, and tearDown
 * drops it and removes that binding. Each test gets a new database name, so rows from one test
 * never reach another. The customer test makes a second database bound as jdbc/other and tells the
 * two apart by the catalog name of the connection a Dao4Customer opens.
 */
package com.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaoTest
{
	private TestDatabase _db;

	@Before
	public void setUp() throws Exception
	{
		_db = TestDatabase.create();
	}

	@After
	public void tearDown() throws Exception
	{
		_db.drop();
	}

	@Test
	public void propertiesAreStoredReplacedAndDeleted() throws Exception
	{
		// The database is new, so the property is absent before the first set.
		assertNull(Dao.getProperty("site.server"));
		Dao.setProperty("site.server", "127.0.0.1");
		assertEquals("127.0.0.1", Dao.getProperty("site.server"));
		// A second set on the same name replaces the value, and getProperty then returns the newer
		// one.
		Dao.setProperty("site.server", "localhost");
		assertEquals("localhost", Dao.getProperty("site.server"));

		// a reset-password token is stored again only after its delete went through
		assertTrue(Dao.deleteProperty("site.server"));
		assertNull(Dao.getProperty("site.server"));
		// Deleting a name that is already gone still returns true, so the result does not show
		// whether a row was there.
		assertTrue(Dao.deleteProperty("site.server"));
	}

	@Test
	public void idsRiseStrictlyAndHaveTheLengthOfTicketIds()
	{
		// more ids than one millisecond's sequence holds
		long last = Dao.nextID();
		for (int i = 0; i < 3000; i++)
		{
			long id = Dao.nextID();
			// Strictly greater, so no two of these calls return the same id, even within one
			// millisecond.
			assertTrue(id > last);
			// Every id must print as 16 decimal digits, the length of the sample string.
			assertEquals("1322972623694003".length(), Long.toString(id).length());
			last = id;
		}
	}

	@Test
	public void passwordsDecryptToWhatWasEncrypted()
	{
		String encrypted = Dao.encryptPassword("s3cret");
		// The stored form must differ from the plain text.
		assertNotEquals("s3cret", encrypted);
		// Round trip: decrypting what encryptPassword returned gives back the input.
		assertEquals("s3cret", Dao.decryptPassword(encrypted, "DaoTest"));
		// a value stored without encryption comes back as it is
		assertEquals("plain", Dao.decryptPassword("plain", "DaoTest"));
	}

	@Test
	public void customerConnectionsGoToTheCustomersDataSource() throws Exception
	{
		TestDatabase other = TestDatabase.create("jdbc/other");
		try
		{
			// Customer 1 points at the second database; customer 2 points at the central name
			// jdbc/ds.
			_db.execute("INSERT INTO customer_t (customer_id_c, customer_name_c, datasource_c) VALUES (1, 'a', 'jdbc/other')",
					"INSERT INTO customer_t (customer_id_c, customer_name_c, datasource_c) VALUES (2, 'b', 'jdbc/ds')");
			// On a MariaDB connection, getCatalog names the current database, which for each
			// TestDatabase is its generated test_ name.
			assertEquals(other.getName(), catalogOf(new Dao4Customer(1)));
			assertEquals(_db.getName(), catalogOf(new Dao4Customer(2)));
			// no customer row: the central database
			assertEquals(_db.getName(), catalogOf(new Dao4Customer(3)));
		}
		finally
		{
			// Dropped in finally, so a failed assertion still removes the second database and its
			// jdbc/other binding.
			other.drop();
		}
	}

	/**
	 * Opens the customer's connection, reads the name of the database it is on, and closes it in
	 * finally, so a failed read leaves no connection open.
	 */
	private static String catalogOf(Dao4Customer dao) throws Exception
	{
		Connection conn = dao.getConnection();
		try
		{
			return conn.getCatalog();
		}
		finally
		{
			conn.close();
		}
	}
}
