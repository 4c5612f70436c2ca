package com.vellelor.web.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.fentenia.server.ServerTestBase;
import com.fentenia.server.TicketWorker;
import com.vellelor.web.shared.HomeData;

/**
 * What the home page (VelleLor) learns from VelleLorService.requiredData with the page's
 * parameters: the customer the parameters name, and whether the session's user is signed in to it,
 * with the role that picks the home panel.
 */
public class HomePageTest extends ServerTestBase
{
	@Test
	public void homeDataNamesTheSignedInRoleOrNone() throws Exception
	{
		// the customer's preferences are written on first read, which schedules the customer's
		// ticket work as the running server does (on a timer of its own: another test may have
		// stopped the worker's)
		Field timer = TicketWorker.class.getDeclaredField("_timer");
		timer.setAccessible(true);
		timer.set(TicketWorker.getInstance(), new Timer(true));
		_db.execute("UPDATE customer_t SET url_tail_c='acme' WHERE customer_id_c=0");
		Map<String, String> params = new HashMap<String, String>();
		params.put("c", "acme");

		// signed in through LoginServlet: the administrator's panel
		HomeData data = service(session("admin", 0L)).requiredData(new HashMap<String, String>(params));
		assertTrue(data.isLogin());
		assertEquals(_admin.getRole() == 0, data.isRoot());
		assertEquals(_admin.getRole() == 1, data.isAdmin());
		assertEquals("admin", data.getUser());
		assertEquals("acme", data.getUrlTail());

		// no session: the public home page of the customer
		data = service(null).requiredData(new HashMap<String, String>(params));
		assertFalse(data.isLogin());
		assertEquals(0L, data.getCustomerId());

		// a session of another customer is not a sign-in here
		data = service(session("admin", 7L)).requiredData(new HashMap<String, String>(params));
		assertFalse(data.isLogin());
	}

	@Test
	public void summaryOfASignedInUserOnly() throws Exception
	{
		assertEquals("0", service(session("admin", 0L)).getSummary().get("totalTicket"));
		// the session's user was deleted since signing in
		assertNull(service(session("gone", 0L)).getSummary());
	}

	private static HttpSession session(final String user, final long customerId)
	{
		return (HttpSession) Proxy.newProxyInstance(HomePageTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> {
					if ("getAttribute".equals(method.getName()))
						return "USER_NAME".equals(args[0]) ? user : "USER_CUSTOMER_ID".equals(args[0]) ? customerId : null;
					return "getMaxInactiveInterval".equals(method.getName()) ? 1800 : null;
				});
	}

	private static VelleLorServiceImpl service(final HttpSession session)
	{
		final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HomePageTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "getSession".equals(method.getName()) ? session : null);
		return new VelleLorServiceImpl()
		{
			{
				perThreadRequest = new ThreadLocal<HttpServletRequest>();
				perThreadRequest.set(request);
			}
		};
	}
}
