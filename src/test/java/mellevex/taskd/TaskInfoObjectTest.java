/*
 * Each test starts an RMI registry on a free port, passes that port through RMIREGISTRY_PORT, and
 * runs TaskInfoObject.main, which binds "EradTaskInfo" in that registry. The tests then drive the
 * task daemon through the remote TaskInfo. Teardown stops the daemon, unexports both the bound
 * object and the registry, and drops the database.
 */
package mellevex.taskd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.server.TestDatabase;

import mellevex.MellevexDatabase;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The task daemon's remote interface, bound by TaskInfoObject in a registry of this machine.
 */
public class TaskInfoObjectTest
{
	private TestDatabase db;
	private Registry registry;
	private TaskInfo taskd;

	@Before
	public void setUp() throws Exception
	{
		db = MellevexDatabase.create();
		// A socket on port 0 gets a free port, and it is closed so that the registry can take that
		// port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		registry = LocateRegistry.createRegistry(port);
		System.setProperty("RMIREGISTRY_PORT", String.valueOf(port));
		TaskInfoObject.main(new String[0]);
		taskd = (TaskInfo) registry.lookup("EradTaskInfo");
	}

	@After
	public void tearDown() throws Exception
	{
		TaskInfoObject.stop();
		// Forced unexport ends the export even if calls are still in progress.
		UnicastRemoteObject.unexportObject(TaskInfoObject.m_obj, true);
		UnicastRemoteObject.unexportObject(registry, true);
		db.drop();
	}

	@Test
	public void runsTheTasksOfAGroup() throws Throwable
	{
		db.execute("insert into Study (STYIUID, MAINST) values ('1.2.3', 100)");
		// Task k1 of group nuke runs cases.NukeStudy on 1.2.3; scheduling the group removes the
		// study row, leaving a count of 0.
		assertTrue(taskd.writeInfo(new String[] { "nuke" }, "k1", "s", "cases.NukeStudy -s 1.2.3"));
		assertTrue(taskd.schedule("nuke"));
		assertEquals(0, count());
		assertFalse("done tasks leave", taskd.delete("nuke", "k1", "s"));
	}

	private int count() throws Exception
	{
		java.sql.ResultSet rs = db.getConnection().createStatement().executeQuery("select count(*) from Study");
		rs.next();
		return rs.getInt(1);
	}

	/** failed and suspended tasks stay; a collapsible task replaces its waiting duplicate */
	@Test
	public void keepsWhatDidNotRun() throws Throwable
	{
		// Task "bad" has no study argument and sits in groups g and h, so scheduling g reports
		// failure.
		assertTrue(taskd.writeInfo(new String[] { "g", "h" }, "bad", "s", "cases.NukeStudy"));
		assertFalse(taskd.schedule("g"));
		assertTrue(taskd.writeInfo(new String[] { "g" }, "k2", "s", "cases.NukeStudy -s 9.9"));
		// Suspended task k2 stays, so g still doesn't schedule cleanly.
		assertTrue(taskd.suspend("k2", "s", "waiting for a peer"));
		assertFalse(taskd.schedule("g"));
		assertTrue(taskd.changeRelPriority("h", 5, "test", "admin"));
		assertFalse(taskd.changeRelPriority("none", 5, "test", "admin"));
		// Scheduling k2 by its key runs it, and after that its delete finds nothing.
		assertTrue(taskd.schedule("g", "k2", "s"));
		assertFalse(taskd.delete("g", "k2", "s"));
		// h still holds bad; after this, g has nothing left to delete.
		assertTrue(taskd.delete("h"));
		assertFalse(taskd.delete("g"));

		// p2 repeats p1's study, operation and host with -t 1 added, so p2 takes p1's place.
		taskd.writeInfo(new String[] { "net" }, "p1", "s", "cases.SetStudyPrp -s 1.2 -o nuke -H A");
		taskd.writeInfo(new String[] { "net" }, "p2", "s", "cases.SetStudyPrp -s 1.2 -o nuke -H A -t 1");
		assertFalse(taskd.delete("net", "p1", "s"));
		assertTrue(taskd.delete("net", "p2", "s"));
	}
}
