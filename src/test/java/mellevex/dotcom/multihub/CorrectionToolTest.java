/*
 * Each test makes a fresh mellevex database holding study 1.2.3 with objects o1 and o2, starts
 * peer A's HTTP server, and writes dotcom.cfg so that peer A's url points at that server and peer
 * B's at port 1 of the same host. The tests call CorrectionTool's static steps with a session for
 * user u1 and read the outcome from the database, peer A's study properties and the installation's
 * files. A null result means the step went through and a non-null one that it did not. Teardown
 * stops the server before dropping the database.
 */
package mellevex.dotcom.multihub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.common.server.TestDatabase;
import com.sun.net.httpserver.HttpServer;

import mellevex.MellevexDatabase;
import mellevex.dotcom.PeerStandIn;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The correction tool's steps on study 1.2.3 (objects o1 and o2), held also by peer A.
 */
public class CorrectionToolTest
{
	private TestDatabase db;
	private PeerStandIn a = new PeerStandIn();
	private HttpServer server;
	/**
	 * The session has no request; its id "sid" is what the lock test expects in the study's lock
	 * file.
	 */
	private IMSession session = new IMSession(null, "sid", "u1", "A");

	@Before
	public void setUp() throws Exception
	{
		db = MellevexDatabase.create();
		// The config is written after this call because it takes the port from the running
		// server's address.
		server = a.start(0);
		// Peer A's entry for the study must exist before locking, since the lock test reads its
		// "lock" property from this same Properties object.
		a.studies.put("1.2.3", new Properties());
		// Peer B is given port 1, so a study that lists B has a peer that can't be reached.
		Helper.writeTextFile(MellevexDatabase.file("CONF", "dotcom.cfg").getPath(), "A.url=http://" + server.getAddress().getHostString() + ":"
				+ server.getAddress().getPort() + "\nB.url=http://" + server.getAddress().getHostString() + ":1\n");
		db.execute("insert into Study (STYIUID, PID, PNAME, MODALITY, MAINST) values ('1.2.3', 'p1', 'Doe^John', 'CT', 100)",
				"insert into Objects (SOPIUID, STYIUID) values ('o1', '1.2.3'), ('o2', '1.2.3')");
	}

	@After
	public void tearDown() throws Exception
	{
		server.stop(0);
		db.drop();
	}

	/** the study is locked here and on its peers; a peer that can't be reached is named */
	@Test
	public void locksTheStudyOnItsPeers() throws Exception
	{
		// The study's storestate.rec names the peers that hold it; at first only A.
		Helper.writeTextFile(MellevexDatabase.file("STUDYDIR", "1.2.3/storestate.rec").getPath(), "DotcomDevices=A\n");
		assertNull(CorrectionTool.systemLock(new StudyComparator("1.2.3"), session));
		assertEquals("true", a.studies.get("1.2.3").getProperty("lock"));
		assertEquals("sid", Helper.readTextFile(MellevexDatabase.file("LOCK_VAR", "r_1.2.3").getPath()));
		// Once B is listed as well, the lock fails because B has no server, and a non-null result
		// comes back.
		Helper.writeTextFile(MellevexDatabase.file("STUDYDIR", "1.2.3/storestate.rec").getPath(), "DotcomDevices=A,B\n");
		assertNotNull(CorrectionTool.systemLock(new StudyComparator("1.2.3"), session));
	}

	@Test
	public void obsoletesAStudyIntoANewOne() throws Exception
	{
		// Of objects {o1, o2}, o2 is passed in the set, so o2 stays with the obsoleted 1.2.3 and
		// o1 moves to the new study 1.2.4, which takes patient p2 and Doe^Jim but keeps the
		// modality CT.
		assertNull(CorrectionTool.obsoleteStudy(session, "1.2.3", "1.2.4", Collections.singleton("o2"), "p2", "Doe^Jim"));
		assertNull(CorrectionTool.setOwnerTo(session, "u7", "1.2.4"));
		Connection c = db.getConnection();
		// MySQL's concat_ws skips NULLs but not empty strings, so the double spaces in the
		// expected row show an empty OWNER on 1.2.3 and an empty FOLDER on 1.2.4.
		ResultSet rs = c.createStatement().executeQuery("select group_concat(concat_ws(' ', s.STYIUID, PID, PNAME, MODALITY, FOLDER, OWNER, "
				+ "(select group_concat(SOPIUID) from Objects o where o.STYIUID=s.STYIUID)) separator '; ') from Study s");
		rs.next();
		assertEquals("1.2.3 p1 Doe^John CT Obsolete  o2; 1.2.4 p2 Doe^Jim CT  u7 o1", rs.getString(1));
		c.close();
		// Both steps on the unknown study 9.9 give a non-null result.
		assertNotNull(CorrectionTool.obsoleteStudy(session, "9.9", "9.10", null, "p", "n"));
		assertNotNull(CorrectionTool.setOwnerTo(session, "u7", "9.9"));
	}
}
