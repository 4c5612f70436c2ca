package com.fentenia.server;

import com.common.server.CommonServlet;
import com.common.server.ServerCommonConfig;
import com.common.server.TestDatabase;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;

/**
 * The help desk as it starts for the first time: a database of its own holding the default customer
 * (ID 0) and its admin, a server home (catalina.home) in a temporary folder for ticket files and
 * indexes.
 */
public abstract class ServerTestBase
{
	// one server home for the run: the index folder is fixed when Indexer loads
	private static File _home;

	protected TestDatabase _db;
	protected User _admin;

	@Before
	public void setUpServer() throws Exception
	{
		_db = TestDatabase.create();
		if (_home == null)
		{
			_home = Files.createTempDirectory("helpdesk").toFile();
			_home.deleteOnExit();
		}
		System.setProperty("catalina.home", _home.getPath());
		Field config = CommonServlet.class.getDeclaredField("_config");
		config.setAccessible(true);
		config.set(null, new ServerCommonConfig(_home.getPath()));
		DaoManager.getInstance().getCustomerDao().checkDefaultCustomer();
		_admin = DaoManager.getInstance().getUserDao(0).getUser(0);
	}

	@After
	public void tearDownServer() throws Exception
	{
		FileUtils.deleteQuietly(new File(Indexer.TICKET_INDEX_DIR));
		FileUtils.cleanDirectory(_home);
		_db.drop();
	}

	// a ticket of the admin's, as the new-ticket form adds it
	protected long addTicket(TicketDao dao)
	{
		return addTicket(dao, "Printer jammed");
	}

	protected long addTicket(TicketDao dao, String subject)
	{
		return dao.addTicket(ticket(subject), _admin).getID();
	}

	/** A ticket of the admin, not yet saved, whose description repeats its subject. */
	protected Ticket ticket(String subject)
	{
		Ticket ticket = new Ticket();
		ticket.setSubject(subject);
		ticket.setDescription(subject);
		ticket.setCreator(_admin);
		return ticket;
	}
}
