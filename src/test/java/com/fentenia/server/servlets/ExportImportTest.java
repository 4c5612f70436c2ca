/*
 * Runs the servlets directly, without a container. fake builds interface proxies for the config,
 * context, session and request; request wraps a zip in a hand-written multipart body; response
 * collects bytes or text. The export tests read the zip's .eml entries back. The import tests
 * first call newServer, which drops the database and empties the home folder, so the data that
 * reappears can only come from the zip. The CSV test reads the result report the servlet leaves in
 * the session.
 */
package com.fentenia.server.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.client.data.UserEmail;
import com.common.server.TestDatabase;
import com.fentenia.data.Attach;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerTestBase;
import com.fentenia.server.TicketDao;
import com.fentenia.web.client.customer.ExportOptionsPanel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * ExportServlet's tickets.zip, of all tickets, of a time scope or of the days the export dialog
 * names, and the help desk moved to a new server: the zip loaded into an empty database and data
 * folder through ImportServlet. Users imported from a CSV file through UserImportServlet.
 */
public class ExportImportTest extends ServerTestBase
{
	@Test
	public void exportedTicketsAreImportedWithTheirComments() throws Exception
	{
		TicketDao tickets = DaoManager.getInstance().getTicketDao(0);
		Organization acme = new Organization();
		acme.setName("Acme");
		acme.setCustomerId(0);
		DaoManager.getInstance().getCustomerDao().addOrganization(acme);
		// The role, organization link and second address set on ann are checked again on the
		// imported user, so each must survive the round trip.
		User ann = new User();
		ann.setName("ann");
		ann.setEmails("ann@example.org");
		ann.setRole(3);
		ann.setOrganizations(new ArrayList<Organization>(Arrays.asList(acme)));
		ann = DaoManager.getInstance().getUserDao(0).addUser(ann, _admin);
		UserEmail home = new UserEmail();
		home.setEmail("ann@home.example.org");
		home.setUser(ann.getId());
		DaoManager.getInstance().getUserDao(0).addUserEmail(home);
		Group printers = new Group();
		printers.setName("Printers");
		printers.setCustomerID(0);
		DaoManager.getInstance().getCustomerDao().addGroup(printers);
		TicketCategory hardware = new TicketCategory();
		hardware.setCategory("Hardware");
		DaoManager.getInstance().getCategoryDao(0).addCategory(hardware);
		TicketSubCategory laser = new TicketSubCategory();
		laser.setCategory("Laser");
		laser.setCategoryID(hardware.getID());
		DaoManager.getInstance().getCategoryDao(0).addSubCategory(laser);
		// Priority, mark-as, category, sub-category and group are each set so the assertions after
		// import can check they were carried over.
		Ticket ticket = new Ticket();
		ticket.setSubject("Printer is broken");
		ticket.setDescription("It prints nothing.");
		ticket.setCreator(ann);
		ticket.setPriority(Ticket.PRIORITY_HIGH);
		ticket.setCategory(hardware);
		ticket.setSubCategory(laser);
		ticket.setGroup(printers);
		ticket.setMarkAs(Ticket.MARK_AS_NON_TICKET);
		ticket = tickets.addTicket(ticket, _admin);
		TicketComment comment = new TicketComment();
		comment.setTicketID(ticket.getID());
		comment.setCommenter(_admin);
		comment.setContent("Toner replaced.");
		comment.setDate(new Date());
		// replyTicket stores the comment that must reappear on the imported ticket.
		tickets.replyTicket(comment);

		// request(null) gives the admin session with no body and no parameters, so the export is
		// not narrowed by scope or dates.
		byte[] zip = export(request(null));

		newServer();
		// tickets.zip holds no categories: the new server is set up with the old one's
		_db.execute("INSERT INTO fm_category (ID_C, CUSTOMER_ID_C, CATEGORY_C) VALUES (" + hardware.getID() + ", 0, 'Hardware')",
				"INSERT INTO fm_sub_category (ID_C, CATEGORY_ID_C, CATEGORY_C) VALUES (" + laser.getID() + ", " + hardware.getID() + ", 'Laser')");
		// ImportServlet writes "ok" through the response writer when the zip is loaded.
		assertEquals("ok", importZip(zip));

		List<Ticket> imported = DaoManager.getInstance().getTicketDao(0).getTicketReader().getAllTickets();
		assertEquals(1, imported.size());
		Ticket copy = DaoManager.getInstance().getTicketDao(0).getTicketReader().getTicket(imported.get(0).getID(), _admin, true);
		// The imported ticket keeps the id it had on the old server, and its creator is matched by
		// primary e-mail.
		assertEquals(ticket.getID(), copy.getID());
		assertEquals("Printer is broken", copy.getSubject());
		assertEquals("ann@example.org", copy.getCreator().getPrimaryEmailAccount());
		assertEquals(Ticket.PRIORITY_HIGH, copy.getPriority());
		assertEquals(Ticket.MARK_AS_NON_TICKET, copy.getMarkAs());
		assertEquals("Hardware", copy.getCategory().getCategory());
		assertEquals("Laser", copy.getSubCategory().getCategory());
		assertEquals("Printers", copy.getGroup().getName());
		User annCopy = DaoManager.getInstance().getUserDao(0).getUser("ann");
		assertEquals("Acme", annCopy.getOrganizations().get(0).getName());
		assertNotNull(annCopy.getEmail("ann@home.example.org"));
		assertTrue(copy.getDescription(), copy.getDescription().contains("It prints nothing."));
		assertEquals(1, copy.getComments().size());
		assertTrue(copy.getComments().get(0).getContent().contains("Toner replaced."));
	}

	@Test
	public void aTicketWithoutItsContentDoesNotStopTheImportOfTheOthers() throws Exception
	{
		// ids[0] is the ticket made now and ids[1] the one made ten days ago.
		long[] ids = addTwoTickets();
		byte[] zip = export(request(null));
		// the same tickets.zip without the first ticket's content
		ByteArrayOutputStream partial = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(partial);
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		// Copies every entry except the first ticket's <id>.eml under its own name. IOUtils.copy
		// reads only to the end of the current entry, so entries do not run together.
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			if (!entry.getName().endsWith("/" + ids[0] + ".eml"))
			{
				out.putNextEntry(new ZipEntry(entry.getName()));
				IOUtils.copy(in, out);
			}
		out.close();

		newServer();
		// The import still answers "ok", and ticket 1 arrives complete even though ticket 0's mail
		// is gone.
		assertEquals("ok", importZip(partial.toByteArray()));
		Ticket copy = DaoManager.getInstance().getTicketDao(0).getTicketReader().getTicket(ids[1], _admin, true);
		assertEquals("Ticket 1", copy.getSubject());
		assertTrue(copy.getDescription(), copy.getDescription().contains("Description 1"));
	}

	// tickets.zip as ExportServlet answers the request
	private byte[] export(HttpServletRequest request) throws Exception
	{
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// init gets the fake config, whose context maps the real path to the webapp folder under
		// the server home.
		ExportServlet export = new ExportServlet();
		export.init(servletConfig());
		export.doGet(request, response(zip, null));
		return zip.toByteArray();
	}

	// the new server: an empty database and data folder with the stand-alone customer 0
	private void newServer() throws Exception
	{
		// The order matters: drop the old database, clear the files under catalina.home, then
		// create a fresh database and let checkDefaultCustomer add customer 0 before anything is
		// imported.
		_db.drop();
		FileUtils.cleanDirectory(home());
		_db = TestDatabase.create();
		DaoManager.getInstance().getCustomerDao().checkDefaultCustomer();
	}

	// ImportServlet's answer to the upload of the zip
	private String importZip(byte[] zip) throws Exception
	{
		StringWriter answer = new StringWriter();
		ImportServlet importer = new ImportServlet();
		importer.init(servletConfig());
		// The upload body comes from request(zip), and ImportServlet's answer is written into
		// answer through the PrintWriter.
		importer.doPost(request(zip), response(null, answer));
		return answer.toString();
	}

	// "Ticket 0", made now, and "Ticket 1", made ten days ago
	private long[] addTwoTickets()
	{
		long[] ids = new long[2];
		for (int i = 0; i < 2; i++)
		{
			Ticket ticket = new Ticket();
			ticket.setSubject("Ticket " + i);
			ticket.setDescription("Description " + i);
			ticket.setCreator(_admin);
			// For i = 1 the offset is 10 * 24 * 3600 * 1000 = 864,000,000 ms. The trailing L makes
			// the last multiplication long.
			ticket.setCreateDate(new Date(System.currentTimeMillis() - i * 10 * 24 * 3600 * 1000L));
			ids[i] = DaoManager.getInstance().getTicketDao(0).addTicket(ticket, _admin).getID();
		}
		return ids;
	}

	@Test
	public void exportOfTheLastDayLeavesOutOlderTickets() throws Exception
	{
		long[] ids = addTwoTickets();

		HttpServletRequest request = request(null);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("scope", "last_24_hours");
		// Keeps the session of a normal request but answers getParameter from the map, so
		// scope=last_24_hours reaches the servlet.
		byte[] zip = export(fake(HttpServletRequest.class, "getSession", request.getSession(false), "getParameter", parameters));
		List<String> mails = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			if (entry.getName().endsWith(".eml"))
				mails.add(entry.getName().replaceAll(".*/", "") + ": "
						+ ((Multipart) new MimeMessage(null, in).getContent()).getBodyPart(0).getContent());
		// Only ticket 0, made now, falls in the last 24 hours; ticket 1 is ten days old.
		assertEquals("[" + ids[0] + ".eml: Description 0]", mails.toString());
	}

	@Test
	public void exportOfTheDaysChosenInTheDialogTakesTheLastDayToo() throws Exception
	{
		long[] ids = addTwoTickets();
		Date today = new Date();
		// The query string the export dialog builds for three days ago through today is split on &
		// and then on = into the parameter map.
		String query = ExportOptionsPanel.Query.queryString(ExportOptionsPanel.RANGE, new Date(today.getTime() - 3 * 24 * 3600 * 1000L), today);
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (String parameter : query.split("&"))
			parameters.put(parameter.split("=")[0], parameter.split("=")[1]);

		byte[] zip = export(fake(HttpServletRequest.class, "getSession", request(null).getSession(false), "getParameter", parameters));
		List<String> mails = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			if (entry.getName().endsWith(".eml"))
				mails.add(entry.getName().replaceAll(".*/", ""));
		// Ticket 0, made today, is exported because the range includes its end day; ticket 1, ten
		// days old, lies before the range.
		assertEquals("[" + ids[0] + ".eml]", mails.toString());
	}

	@Test
	public void usersOfAnUploadedCsvFileAreAddedAndItsBadLinesReported() throws Exception
	{
		Map<String, Object> session = new HashMap<String, Object>();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("delimiter", ";");
		parameters.put("update_existing_users", "false");
		UserImportServlet servlet = new UserImportServlet();
		servlet.init(servletConfig());
		servlet.doPost(request("name;email\nbob;bob@example.org\ncarl;no address\n".getBytes("UTF-8"), "users.csv", session, parameters),
				response(null, null));

		assertEquals("bob@example.org", DaoManager.getInstance().getUserDao(0).getUser("bob").getPrimaryEmailAccount());
		assertNull(DaoManager.getInstance().getUserDao(0).getUser("carl"));
		@SuppressWarnings("unchecked")
		List<Attach> result = (List<Attach>) session.get("attaches");
		assertEquals("import_user_partly_failed", result.get(0).getName());
		assertTrue(result.get(0).getDisplayName(), result.get(0).getDisplayName().contains("line 3"));
	}

	private static File home()
	{
		// The home is read from catalina.home on every call, so it follows whatever that property
		// holds at the time.
		return new File(System.getProperty("catalina.home"));
	}

	// the web application in <server home>/webapps/helpdesk; comments are exported through <server home>/temp
	private ServletConfig servletConfig()
	{
		// Both folders are created on each call because newServer empties the home between uses.
		new File(home(), "webapps/helpdesk").mkdirs();
		new File(home(), "temp").mkdirs();
		// getRealPath returns the webapp folder with a trailing slash, whatever path is asked for.
		ServletContext context = fake(ServletContext.class, "getRealPath", home().getPath() + "/webapps/helpdesk/");
		return fake(ServletConfig.class, "getServletContext", context);
	}

	// the admin's session on customer 0; a body makes it a multipart upload of tickets.zip
	private HttpServletRequest request(byte[] zip) throws IOException
	{
		return request(zip, "tickets.zip", new HashMap<String, Object>(), null);
	}

	// the session keeps what is set in it in attributes; parameters answer getParameter
	private HttpServletRequest request(byte[] zip, String fileName, Map<String, Object> attributes, Map<String, Object> parameters) throws IOException
	{
		// The three keys go into the caller's map, so a map passed in also sees them, and the
		// servlet's later setAttribute calls land in that same map.
		attributes.put("CUSTOMER_ID", 0L);
		attributes.put("USER_CUSTOMER_ID", 0L);
		attributes.put("USER_NAME", "admin");
		HttpSession session = fake(HttpSession.class, "getAttribute", attributes, "setAttribute", attributes);
		if (zip == null)
			return fake(HttpServletRequest.class, "getSession", session);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body is a single multipart part named file, under boundary XyZ: ASCII headers, then
		// the raw zip bytes, then the closing boundary.
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("US-ASCII"));
		body.write(zip);
		body.write("\r\n--XyZ--\r\n".getBytes("US-ASCII"));
		final ByteArrayInputStream in = new ByteArrayInputStream(body.toByteArray());
		ServletInputStream stream = new ServletInputStream()
		{
			public int read() throws IOException
			{
				return in.read();
			}

			public boolean isFinished()
			{
				// Reports finished once every byte of the body has been read.
				return in.available() == 0;
			}

			public boolean isReady()
			{
				return true;
			}

			public void setReadListener(ReadListener listener)
			{
			}
		};
		// getContentLength answers body.size(). getParameter answers from parameters; for
		// request(zip) that is null, so every parameter reads as null.
		return fake(HttpServletRequest.class, "getSession", session, "getMethod", "POST", "getContentType",
				"multipart/form-data; boundary=XyZ", "getContentLength", body.size(), "getInputStream", stream,
				"getParameter", parameters);
	}

	static HttpServletResponse response(final OutputStream out, StringWriter writer)
	{
		// Every byte written goes to out. A null out is only suitable for servlets that answer
		// through getWriter.
		ServletOutputStream stream = new ServletOutputStream()
		{
			public void write(int b) throws IOException
			{
				out.write(b);
			}

			public boolean isReady()
			{
				return true;
			}

			public void setWriteListener(WriteListener listener)
			{
			}
		};
		// When writer is null, getWriter answers null.
		return fake(HttpServletResponse.class, "getOutputStream", stream, "getWriter",
				writer == null ? null : new PrintWriter(writer, true));
	}

	/**
	 * An object of the interface answering the named methods with the values given (a Map answers
	 * by its first argument, or keeps the value a setter gives) and all others with null.
	 */
	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type, Object... answers)
	{
		// Reads the arguments two at a time, a method name followed by its answer; a later pair
		// with the same name replaces an earlier one.
		final Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < answers.length; i += 2)
			map.put((String) answers[i], answers[i + 1]);
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				Object answer = map.get(method.getName());
				// For a Map answer, a setter stores args[1] under args[0] and returns the previous
				// value. Any other method looks up args[0], so getParameter("scope") gives
				// "last_24_hours".
				if (answer instanceof Map && method.getName().startsWith("set"))
					return ((Map<String, Object>) answer).put((String) args[0], args[1]);
				if (answer instanceof Map)
					return ((Map<String, Object>) answer).get(args[0]);
				// Unnamed methods returning int or long get -1 instead of null, because null
				// cannot be unboxed to a primitive; getContentLength on a request without a body
				// is one case.
				if (answer == null && method.getReturnType() == int.class)
					return -1;
				if (answer == null && method.getReturnType() == long.class)
					return -1L;
				return answer;
			}
		});
	}
}
