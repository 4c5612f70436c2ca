package com.fentenia.server;

import com.common.server.CommonServlet;
import com.common.server.ServerCommonConfig;
import com.common.server.TestDatabase;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;

import com.google.gwt.user.server.rpc.AbstractRemoteServiceServlet;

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

	/** The service as a request of the signed-in user of that customer finds it. */
	public static <T extends AbstractRemoteServiceServlet> T signedIn(T service, String userName, long customerID) throws Exception
	{
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("CUSTOMER_ID", customerID);
		attributes.put("USER_CUSTOMER_ID", customerID);
		attributes.put("USER_NAME", userName);
		return withSession(service, attributes);
	}

	/** The service as a request finds it whose session gets, sets and removes these attributes. */
	public static <T extends AbstractRemoteServiceServlet> T withSession(T service, final Map<String, Object> attributes) throws Exception
	{
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(ServerTestBase.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> "getAttribute".equals(method.getName()) ? attributes.get(args[0])
						: "setAttribute".equals(method.getName()) ? attributes.put((String) args[0], args[1])
						: "removeAttribute".equals(method.getName()) ? attributes.remove(args[0]) : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ServerTestBase.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "getSession".equals(method.getName()) ? session : null);
		Field field = AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		field.setAccessible(true);
		ThreadLocal<HttpServletRequest> local = new ThreadLocal<HttpServletRequest>();
		local.set(request);
		field.set(service, local);
		return service;
	}
}
