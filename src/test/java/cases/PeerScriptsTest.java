package cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.server.TestDatabase;
import com.sun.net.httpserver.HttpServer;

import mellevex.MellevexDatabase;
import mellevex.dotcom.PeerStandIn;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The scripts that work on the peers of the hierarchy: NukeStudy and SetStudyPrp, against two
 * peer stand-ins, A (holding the study) and B (not holding it), and C, which doesn't answer.
 */
public class PeerScriptsTest
{
	private static final String STUDY = "1.2.840.99.1";

	private TestDatabase db;
	private PeerStandIn a = new PeerStandIn(), b = new PeerStandIn();
	private HttpServer serverA, serverB;

	@Before
	public void setUp() throws Exception
	{
		db = MellevexDatabase.create();
		// Port 0 lets each server take a free port, so dotcom.cfg is written from the addresses
		// they report.
		serverA = a.start(0);
		serverB = b.start(0);
		a.studies.put(STUDY, new Properties());
		// C gets port 1 on the same host, where no peer is expected to answer.
		Helper.writeTextFile(MellevexDatabase.file("CONF", "dotcom.cfg").getPath(), "A.url=http://" + serverA.getAddress().getHostString() + ":"
				+ serverA.getAddress().getPort() + "\nB.url=http://" + serverB.getAddress().getHostString() + ":" + serverB.getAddress().getPort()
				+ "\nC.url=http://" + serverB.getAddress().getHostString() + ":1\n");
		db.execute("insert into Study (STYIUID, MAINST) values ('" + STUDY + "', 100), ('other', 100)",
				"insert into Objects (SOPIUID, STYIUID) values ('o1', '" + STUDY + "')");
	}

	@After
	public void tearDown() throws Exception
	{
		serverA.stop(0);
		serverB.stop(0);
		db.drop();
	}

	/**
	 * One child_<host> line per host, the form ReferenceCounter reads back.
	 */
	private void references(String... hosts)
	{
		StringBuilder refs = new StringBuilder();
		for (String h : hosts)
			refs.append("child_").append(h).append('\n');
		Helper.writeTextFile(MellevexDatabase.file("STUDYDIR", STUDY + "/references").getPath(), refs.toString());
	}

	private int studies() throws Exception
	{
		Connection c = db.getConnection();
		// Counts Study and Objects rows together: 3 after setUp, 1 once the study and its object
		// are gone.
		ResultSet rs = c.createStatement().executeQuery("select (select count(*) from Study) + (select count(*) from Objects)");
		rs.next();
		int n = rs.getInt(1);
		c.close();
		return n;
	}

	private static int nuke(String... args)
	{
		return new NukeStudy().run(args, 0, new IMScriptContext(), null);
	}

	@Test
	public void nukesAStudyAcrossTheHierarchy() throws Exception
	{
		references("A", "B");
		// A drops its copy, so the local rows and the study folder go as well.
		assertEquals(0, nuke("-s", STUDY));
		assertFalse(a.studies.containsKey(STUDY));
		assertEquals(1, studies());
		assertFalse(MellevexDatabase.file("STUDYDIR", STUDY).exists());
	}

	/** a peer that fails keeps the study here; the except host and a study not completed are spared */
	@Test
	public void nukeKeepsWhatItMustNotRemove() throws Exception
	{
		references("A", "C");
		// C does not answer, so the nuke returns 1 and keeps all 3 rows; A's reference is dropped
		// and child_C stays.
		assertEquals(1, nuke("-s", STUDY));
		assertEquals(3, studies());
		assertEquals("[child_C]", ReferenceCounter.getReferences("STUDYDIR", STUDY).toString());
		// Leaving C out with -H lets the nuke finish.
		assertEquals(0, nuke("-s", STUDY, "-H", "C"));
		assertEquals(1, studies());

		a.studies.put("other", new Properties());
		// MAINST 10 marks the study not completed, so with -c the nuke refuses it and its row
		// stays.
		db.execute("update Study set MAINST=10");
		assertEquals(1, nuke("-c", "-s", "other"));
		assertEquals(1, studies());
		// -c without a study returns -3; the unknown option -x returns -2.
		assertEquals(-3, nuke("-c"));
		assertEquals(-2, nuke("-x"));
	}

	private static int setPrp(String... args)
	{
		return new SetStudyPrp().run(args, 0, new IMScriptContext(), null);
	}

	@Test
	public void setsAStudyPropertyOnAPeer() throws Exception
	{
		Helper.writeTextFile(MellevexDatabase.file("STUDYDIR", STUDY + "/storestate.rec").getPath(), "StudyOwner=yes\nDotcomDevices=A\n");
		Helper.writeTextFile(MellevexDatabase.file("LOCK_VAR", "r_" + STUDY).getPath(), "");
		// Setting archived on A with -u is expected to also clear the r_ lock and turn StudyOwner
		// to no.
		assertEquals(0, setPrp("-s", STUDY, "-o", "archived", "-H", "A", "-t", "20240101", "-u"));
		assertEquals("20240101", a.studies.get(STUDY).getProperty("archived"));
		assertFalse(MellevexDatabase.file("LOCK_VAR", "r_" + STUDY).exists());
		assertTrue(Helper.readTextFile(MellevexDatabase.file("STUDYDIR", STUDY + "/storestate.rec").getPath()).contains("StudyOwner=no"));
	}

	/** a peer without the study answers the nuke's goal as met; other answers fail */
	@Test
	public void setStudyPrpAnswers() throws Exception
	{
		references("A", "B");
		// B lacks the study, so a nuke there counts as met and its reference goes, while archived
		// on B fails.
		assertEquals(0, setPrp("-s", STUDY, "-o", "nuke", "-H", "B"));
		assertEquals("[child_A]", ReferenceCounter.getReferences("STUDYDIR", STUDY).toString());
		assertEquals(1, setPrp("-s", STUDY, "-o", "archived", "-H", "B"));
		assertEquals(1, setPrp("-s", STUDY, "-o", "archived", "-H", "C"));
		assertEquals(1, setPrp("-s", STUDY, "-o", "archived", "-H", "A", "-u"));
		// Leaving out -o returns -3.
		assertEquals(-3, setPrp("-s", STUDY, "-H", "A"));
	}
}
