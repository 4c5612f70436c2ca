/*
 * InitOrderScheduled.main is run against a fresh database, and the test checks the FLAGS of the
 * Msgflow rows afterwards, along with the interface configuration and the update_flags file the
 * run writes.
 */
package mellevex.runonce;

import static org.junit.Assert.assertEquals;

import com.common.server.TestDatabase;

import mellevex.MellevexDatabase;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InitOrderScheduledTest
{
	private TestDatabase db;

	@Before
	public void setUp() throws Exception
	{
		db = MellevexDatabase.create();
	}

	@After
	public void tearDown() throws Exception
	{
		db.drop();
	}

	/**
	 * Each row becomes SOURCE:FLAGS, sorted by SOURCE and joined by spaces, as in "RIS:XS RIS2:S
	 * X:".
	 */
	private String flags() throws Exception
	{
		Connection c = db.getConnection();
		ResultSet rs = c.createStatement().executeQuery("select concat(SOURCE, ':', FLAGS) from Msgflow order by SOURCE");
		StringBuilder b = new StringBuilder();
		while (rs.next())
			b.append(rs.getString(1)).append(' ');
		c.close();
		return b.toString().trim();
	}

	/** each user flow gets the order-scheduled flag once, and the interface its configuration */
	@Test
	public void setsTheOrderScheduledFlagOnce() throws Exception
	{
		// The U row with flags X gains S, the U row that already has S keeps a single S, and the O
		// row stays empty. Only the two U flows reach the configuration.
		db.execute("insert into Msgflow values ('U', 'RIS', 'PACS', 'X'), ('U', 'RIS2', 'PACS', 'S'), ('O', 'X', 'Y', '')");
		InitOrderScheduled.main(new String[0]);
		assertEquals("RIS:XS RIS2:S X:", flags());
		assertEquals("# interface o\nRIS PACS XS\nRIS2 PACS S", Helper.readTextFile(IMEnvBase.getEnv("IFACE_ORDER_CONFIG_FILE")));
		assertEquals("RIS x PACS; RIS2 x PACS", Helper.readTextFile(IMEnvBase.getEnv("DATA") + "/update_flags/hl7OrderScheduled-71bm7"));
		// After the flags are cleared, a second run leaves them empty.
		db.execute("update Msgflow set FLAGS=''");
		InitOrderScheduled.main(new String[0]);
		assertEquals("RIS: RIS2: X:", flags());
	}
}
