package com.fentenia.web.client.comm;

import com.fentenia.data.Customer;
import com.fentenia.data.Group;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.google.gwt.junit.client.GWTTestCase;

import java.util.HashSet;

/**
 * A ticket edited through its edit link: the form of TicketPanel gives the ticket that
 * TicketService.editTicket writes.
 */
public class TicketPanelGwtTest extends GWTTestCase {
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
}
