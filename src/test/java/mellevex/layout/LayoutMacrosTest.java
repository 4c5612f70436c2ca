/*
 * The tests build an in-memory record tree in which study 1.2.3 holds report r1, and r1 holds
 * addenda a1 (sopiuid 9.1) and a2 (9.2). The tree is wrapped in a DBLDSEntry, and each test puts a
 * DBLayoutDataSource over it with an IMSession from session(), which sets the rights string and
 * the request parameters. The macros render HTML in VIEWING or EDITING mode, and the tests pick
 * out what they need with regular expressions. A fresh database is made for each test and is
 * needed for the users the radiologist dropdown lists.
 */
package mellevex.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.server.TestDatabase;

import mellevex.MellevexDatabase;
import mellevex.imsession.IMSession;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.macro.button.RecordButtonMacro;
import mellevex.layout.macro.button.RemoveAddendumButtonMacro;
import mellevex.layout.macro.input.RadiologistInputMacro;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The layout macros on the records of a study: a study with report r1, whose addenda are a1 and a2.
 */
public class LayoutMacrosTest
{
	private TestDatabase db;
	/**
	 * a2 is kept because tests make it the current record; a1 only has to exist before it.
	 */
	private DBLDSRecord study, report, a2;
	private DBLDSEntry entry;

	@Before
	public void setUp() throws Exception
	{
		db = MellevexDatabase.create();
		// Each record is given the record above it; the study has none.
		study = new DBLDSRecord("study", Arrays.asList("1.2.3"), null);
		report = new DBLDSRecord("report", Arrays.asList("r1"), study);
		new DBLDSRecord("addendum", Arrays.asList("a1"), report).setValue("sopiuid", "9.1");
		a2 = new DBLDSRecord("addendum", Arrays.asList("a2"), report);
		a2.setValue("sopiuid", "9.2");
		entry = new DBLDSEntry(study);
	}

	@After
	public void tearDown() throws Exception
	{
		db.drop();
	}

	/**
	 * Parameters come as name, value pairs; an odd count throws at params[i + 1]. The request
	 * answers getParameterValues with the stored array, getParameter with its first element when
	 * the name is known, and null for any other call.
	 */
	private static IMSession session(String rights, String... params)
	{
		final Map<String, String[]> map = new HashMap<String, String[]>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], new String[] { params[i + 1] });
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getParameterValues".equals(method.getName()) ? map.get(args[0])
						: "getParameter".equals(method.getName()) && map.containsKey(args[0]) ? map.get(args[0])[0] : null);
		return new IMSession(request, "sid", "u1", rights);
	}

	/** the request parameter a record button submits */
	private String click(String oper, DBLayoutDataSource ds) throws Exception
	{
		// The button works on the addendum table; the value quoted in its EDITING html's doSubmit
		// call is what the form submits as cOp.
		RecordButtonMacro button = new RecordButtonMacro(null);
		button.setProperty("oper", oper);
		button.setProperty("table", "addendum");
		// The properties are set first so that checkProperties sees oper and table.
		button.checkProperties();
		// In VIEWING mode the button renders only a non-breaking space.
		assertEquals("&nbsp;", button.getHtml("", LayoutPart.VIEWING, ds, "b"));
		Matcher m = Pattern.compile("doSubmit\\(self.document.saveForm,'([^']+)'").matcher(button.getHtml("", LayoutPart.EDITING, ds, "b"));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void recordButtonsAddAndDeleteRecords() throws Exception
	{
		DBLayoutDataSource ds = new DBLayoutDataSource(session("A"), entry);
		IMSession add = session("A", "cOp", click("Add", ds));
		// Add grows the addenda from 2 to 3 and asks for a "recAdd" refresh through the session's
		// imRequest.
		assertTrue(RecordButtonMacro.doRecordOperation(ds, add));
		assertEquals(3, entry.getRecords("addendum").size());
		assertEquals("recAdd", add.imRequest.getProperty("refreshType"));

		// With a2 current, Del removes a2: what remains is a1 and the record Add appended, which
		// has id -1 and no values.
		ds.setCurrent(a2);
		IMSession del = session("A", "cOp", click("Del", ds));
		assertTrue(RecordButtonMacro.doRecordOperation(ds, del));
		assertEquals("[addendum[a1]{sopiuid=9.1}, addendum[-1]{}]", entry.getRecords("addendum").toString());
		// An operation string that no button produced is turned down with false.
		assertFalse(RecordButtonMacro.doRecordOperation(ds, session("A", "cOp", "RecordMove_x")));
	}

	/** the delete link stands only at the last addendum, and only for the rights '@' or 'A' */
	@Test
	public void removeAddendumLinkForTheLastAddendum() throws Exception
	{
		RemoveAddendumButtonMacro button = new RemoveAddendumButtonMacro(null);
		DBLayoutDataSource ds = new DBLayoutDataSource(session("A", "RefererHost", "peer1"), entry);
		// With no current record, no link is rendered.
		assertEquals("", button.getHtml("", LayoutPart.EDITING, ds, "b"));
		ds.setCurrent(a2);
		// The link carries a2's sopiuid 9.2 and passes on the request's RefererHost.
		assertTrue(button.getHtml("", LayoutPart.EDITING, ds, "b").contains("/cases/deleteAddendum.jsp?cSOPIUID=9.2&RefererHost=peer1"));
		assertEquals("", button.getHtml("", LayoutPart.EDITING, new DBLayoutDataSource(session("T"), entry), "b"));
	}

	@Test
	public void radiologistDropdownOffersTheRadiologists() throws Exception
	{
		// Users rows are (id, name, role); u3 is a technologist and is not offered.
		db.execute("insert into Users values ('u1', 'Doe^Jane', 'Radiologist'), ('u2', 'Roe^Rick', 'Radiologist'), ('u3', 'Poe^Pat', 'Technologist')");
		DBLayoutDataSource ds = new DBLayoutDataSource(session("A"), entry);
		a2.setValue("author", "Old^Al");
		ds.setCurrent(a2);
		// The author Old^Al is not among the radiologists, so it is appended after them and
		// selected.
		String html = new RadiologistInputMacro(null).getHtml("", LayoutPart.EDITING, ds, "f");
		assertEquals(Arrays.asList("", "Doe^Jane", "Roe^Rick", "Old^Al selected"), options(html));
		a2.setValue("author", "");
		// With no author, Doe^Jane is selected; she is u1, the session's user.
		assertEquals(Arrays.asList("", "Doe^Jane selected", "Roe^Rick"), options(new RadiologistInputMacro(null).getHtml("", LayoutPart.EDITING, ds, "f")));
		a2.setValue("author", "Old^Al");
		// VIEWING shows the name as "Al Old" rather than the stored Old^Al.
		assertEquals("Al Old", new RadiologistInputMacro(null).getHtml("", LayoutPart.VIEWING, ds, "f"));
	}

	/**
	 * Each option's value is given " selected" when it carries that attribute, so order and
	 * selection are compared as one list.
	 */
	private static List<String> options(String html)
	{
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("<option value=\"([^\"]*)\"( selected)?").matcher(html);
		while (m.find())
			list.add(m.group(1) + (m.group(2) == null ? "" : m.group(2)));
		return list;
	}
}
