/*
 * Checks that a ticket changed through TicketResource.updateTicket keeps the category and
 * sub-category its XML names by id. The test seeds rows for customer 0 and adds a ticket. It then
 * posts the XML through a request whose session is built from dynamic proxies, and reads the
 * ticket back as the admin.
 */
package com.fentenia.server.api;

import static org.junit.Assert.assertEquals;

import com.fentenia.data.Ticket;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerTestBase;
import com.fentenia.server.TicketDao;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class TicketResourceTest extends ServerTestBase
{
	@Test
	public void ticketUpdatedThroughTheApiGetsItsCategoryAndSubCategory() throws Exception
	{
		// Gives customer 0 the tail 'acme', which is passed as updateTicket's first argument.
		// Sub-category 22 hangs under category 21, matching the ids in the XML below.
		_db.execute("UPDATE customer_t SET url_tail_c='acme' WHERE customer_id_c=0",
				"INSERT INTO fm_category (id_c, customer_id_c, category_c) VALUES (21, 0, 'Hardware')",
				"INSERT INTO fm_sub_category (id_c, category_id_c, category_c) VALUES (22, 21, 'Printer')");
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		long id = addTicket(dao);

		TicketResource resource = new TicketResource();
		resource.req = request();
		resource.updateTicket("acme", id, "<ticket><subject>Printer jammed</subject><description>Printer jammed</description>"
				+ "<status><id>0</id></status><type><id>0</id></type><category><id>21</id></category>"
				+ "<sub-category><id>22</id></sub-category></ticket>");

		Ticket read = dao.getTicket(id, _admin);
		assertEquals("Hardware", read.getCategory().getCategory());
		assertEquals("Printer", read.getSubCategory().getCategory());
	}

	// a request whose session belongs to the admin of customer 0
	private static HttpServletRequest request()
	{
		// Every session method goes to one handler: the key USER_CUSTOMER_ID answers customer id
		// 0, and any other call answers "admin". The request proxy returns this session from every
		// method.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(TicketResourceTest.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> "USER_CUSTOMER_ID".equals(args[0]) ? Long.valueOf(0)
						: "admin");
		return (HttpServletRequest) Proxy.newProxyInstance(TicketResourceTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> session);
	}
}
