package com.fentenia.web.client.comm;

import com.fentenia.data.Customer;
import com.fentenia.data.Group;
import com.fentenia.data.PortletConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.HashSet;

/**
 * The help desk's shared screens, in one class because GWT compiles a module's tests once: a
 * ticket edited through its edit link (the form of TicketPanel gives the ticket that
 * TicketService.editTicket writes), and the staff dashboard's Time spend portlet, whose panel
 * asks ChartServlet for the time spent by organization, in minutes, when the dashboard
 * refreshes it.
 */
public class CommScreensGwtTest extends GWTTestCase {
	@Override
	public String getModuleName() {
		return "com.fentenia.HelpDeskTest";
	}

	public void testEditKeepsTheAssigneesAndGroupThatTheFormDoesNotHold() {
		User admin = new User();
		admin.setName("admin");
		admin.setRole(0);
		AppGlobal.setCurrentUser(admin);
		AppGlobal.setCustomer(new Customer());
		Group group = new Group();
		group.setID(12);
		HashSet<User> techs = new HashSet<User>();
		techs.add(admin);
		Ticket loaded = new Ticket();
		loaded.setID(7);
		loaded.setCustomerID(0);
		loaded.setSubject("VPN drops at night");
		loaded.setGroup(group);
		loaded.setAssignTechs(techs);
		loaded.setMarkAs((short) 2);

		Ticket edited = new TicketPanel(loaded, 0L).getTicket();
		assertEquals(7, edited.getID());
		assertEquals(0, edited.getCustomerID());
		assertSame(group, edited.getGroup());
		assertEquals(techs, edited.getAssignTechs());
		assertEquals(2, edited.getMarkAs());
	}

	public void testTimeSpendPortletAsksForItsChartByOrganizationInMinutes() {
		PortletConfig config = new PortletConfig();
		config.setPortletName("time_spend");
		SimplePortlet portlet = new SimplePortlet(config);
		RootPanel.get().add(portlet);
		((PortletContentPanel) portlet.getItem(0)).refreshContent();

		NodeList<Element> images = Document.get().getElementsByTagName("img");
		String chart = null;
		for (int i = 0; i < images.getLength(); i++) {
			String src = ImageElement.as(images.getItem(i)).getSrc();
			if (src.contains("ChartServlet.hd?portlet=time_spend"))
				chart = src;
		}
		assertNotNull(chart);
		assertTrue(chart, chart.contains("&by=0&unit=0&starttime=0&endtime="));
		assertTrue(chart, chart.contains("&closed=false"));
	}
}
