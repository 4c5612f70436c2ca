/*
 * Tests DailyCleanerTask's purge on a database made fresh for each test and dropped after it;
 * setUpStudies writes daily.rec limits and eight studies at set ages, and the tests check which
 * rows remain.
 */
package cases;

import static org.junit.Assert.assertEquals;

import com.common.server.TestDatabase;

import mellevex.MellevexDatabase;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DailyCleanerTaskTest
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
	 * Formats the day that many days before now as yyyyMMdd; the long constant keeps 40 times
	 * 86400000 from overflowing int.
	 */
	private static String daysAgo(int days)
	{
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/**
	 * Sorted by UID so what remains compares as one fixed string.
	 */
	private List<String> rows() throws Exception
	{
		List<String> list = new ArrayList<String>();
		Connection c = db.getConnection();
		ResultSet rs = c.createStatement().executeQuery("select STYIUID from Study order by STYIUID");
		while (rs.next())
			list.add(rs.getString(1));
		c.close();
		return list;
	}

	private void setUpStudies()
	{
		try
		{
			Helper.writeTextFile(MellevexDatabase.file("CONF", "daily.rec").getPath(), "PurgeFinal=-30\nPurgeLong=-90\nPurgeOrder=-10\n");
			// Each study lies on one side of a limit: final.old at 40 days is past PurgeFinal=-30
			// and final.new at 20 is not, and order.new at 5 days is short of PurgeOrder=-10.
			db.execute("insert into Study (STYIUID, MAINST, FOLDER, RCVDATE, THEDATE) values "
					+ "('final.old', 100, '', '" + daysAgo(40) + "', ''), ('final.new', 100, '', '" + daysAgo(20) + "', ''), "
					+ "('final.folder', 100, 'Teaching', '" + daysAgo(40) + "', ''), ('study.60', 10, '', '" + daysAgo(60) + "', ''), "
					+ "('study.100', 79, '', '" + daysAgo(100) + "', ''), ('order.own', -1, '', '', '" + daysAgo(11) + "'), "
					+ "('order.other', -1, '', '', '" + daysAgo(11) + "'), ('order.new', -1, '', '', '" + daysAgo(5) + "')",
					"insert into Objects (SOPIUID, STYIUID) values ('o1', 'final.old'), ('o2', 'final.new')");
			// Both older orders are past the limit; only the one whose store state says
			// StudyOwner=yes is expected to go.
			Helper.writeTextFile(MellevexDatabase.file("STUDYDIR", "order.own/storestate.rec").getPath(), "StudyOwner=yes\n");
			Helper.writeTextFile(MellevexDatabase.file("STUDYDIR", "order.other/storestate.rec").getPath(), "StudyOwner=no\n");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void purgesWhatIsDueAndKeepsTheRest() throws Exception
	{
		setUpStudies();
		assertEquals(0, new DailyCleanerTask().run(new String[] { "|Purge|" }, 0, null, null));
		// final.folder is as old as final.old yet kept, its FOLDER being set.
		assertEquals("[final.folder, final.new, order.new, order.other, study.60]", rows().toString());
		Connection c = db.getConnection();
		ResultSet rs = c.createStatement().executeQuery("select SOPIUID from Objects");
		rs.next();
		assertEquals("o2", rs.getString(1));
		c.close();
	}

	/** "Purge" without its bars, or no daily.rec, purges nothing */
	@Test
	public void purgesOnlyWhenAskedAndSet() throws Exception
	{
		setUpStudies();
		assertEquals(0, new DailyCleanerTask().run(new String[] { "Purge" }, 0, null, null));
		assertEquals(8, rows().size());
		// Without daily.rec there are no limits, so even |Purge| removes nothing.
		MellevexDatabase.file("CONF", "daily.rec").delete();
		assertEquals(0, new DailyCleanerTask().run(new String[] { "|Purge|" }, 0, null, null));
		assertEquals(8, rows().size());
	}
}
