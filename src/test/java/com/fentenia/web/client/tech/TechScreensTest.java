/*
 * Drives TicketServiceImpl and PrefServiceImpl directly, with getUser and getCustomerIDFromSession
 * overridden so that every call runs as ServerTestBase's _admin with a session customer of -1.
 * Each test sends what a screen would send and then reads the stored result back, either through
 * the same service or through the DAOs from DaoManager. The custom-attribute and category tests
 * add, list and remove through the service alone. The mark tests first seed tickets through
 * TicketDao, or with raw SQL on _db, and then call the service.
 */
package com.fentenia.web.client.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.common.client.data.ClientException;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.CustomAttribute;
import com.fentenia.data.PrefAdmin;
import com.fentenia.data.PrefPersonal;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerTestBase;
import com.fentenia.server.TicketDao;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelCustomAttribute;
import com.fentenia.web.server.PrefServiceImpl;
import com.fentenia.web.server.TicketServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The technician's management screens against the services as they call them: the custom-attribute
 * dialog, the category panel with its sub-categories, the marks of the ticket tab's row menu, and
 * the personal settings.
 */
public class TechScreensTest extends ServerTestBase
{
	/**
	 * Each call builds a new service instance bound to the admin, so no HTTP session is needed.
	 */
	private TicketServiceImpl ticketService()
	{
		return new TicketServiceImpl()
		{
			@Override
			protected User getUser()
			{
				return _admin;
			}

			@Override
			protected long getCustomerIDFromSession()
			{
				return -1;
			}
		};
	}

	@Test
	public void customAttributeIsAddedEditedWithItsTypeAndRemoved() throws Exception
	{
		TicketServiceImpl service = ticketService();
		// as CustomAttributeDialog adds what AddCustomAttributePanel holds: a drop-down list
		CustomAttribute attribute = new CustomAttribute();
		attribute.setName("Site");
		attribute.setType((short) 4);
		attribute.setDefaultValue("north;south");
		attribute.setRequired(true);
		// The returned attribute must be non-null; its ID is what the later edit sends.
		CustomAttribute added = service.addCustomAttribute(attribute);
		assertNotNull(added);
		// A second attribute with the same name must throw ClientException, and the message has to
		// name the duplicate.
		try
		{
			CustomAttribute again = new CustomAttribute();
			again.setName("Site");
			service.addCustomAttribute(again);
			fail("a name that exists is refused");
		}
		catch (ClientException e)
		{
			assertTrue(e.getMessage().contains("Site"));
		}

		// an edit sends the attribute's ID; the type stays the one it was made with
		CustomAttribute edit = new CustomAttribute();
		edit.setID(added.getID());
		edit.setName("Office");
		// Type 0 is sent on purpose, because the listing below still expects 4.
		edit.setType((short) 0);
		edit.setDefaultValue("north;south;east");
		edit.setVisibleToUser(true);
		assertNotNull(service.updateCustomAttribute(edit));

		// One page of up to ten rows must hold exactly one attribute, so the edit changed the row
		// in place instead of adding a second one.
		PagingLoadResult<ModelCustomAttribute> page = service.getCustomAttributes(new BasePagingLoadConfig(0, 10));
		assertEquals(1, page.getData().size());
		ModelCustomAttribute row = page.getData().get(0);
		assertEquals("Office", row.getName());
		assertEquals(4, row.getType());
		assertEquals("north;south;east", row.getDefaultValue());
		assertTrue(row.getVisibleToUser());

		// Removal takes the attribute unwrapped from its row model and answers the string succeed;
		// the following listing is then empty.
		assertEquals("succeed", service.removeCustomAttribute(row.getCustomAttribute()));
		assertEquals(0, service.getCustomAttributes(new BasePagingLoadConfig(0, 10)).getData().size());
	}

	@Test
	public void categoryPanelListsSubCategoriesOfTheSelectedCategoryAndRemovesCheckedOnes()
	{
		TicketServiceImpl service = ticketService();
		TicketCategory hardware = new TicketCategory();
		hardware.setCategory("Hardware");
		// addCategory returns the stored category, whose ID links the sub-category and filters the
		// listing.
		hardware = service.addCategory(hardware);
		TicketCategory software = new TicketCategory();
		software.setCategory("Software");
		software = service.addCategory(software);
		TicketSubCategory printer = new TicketSubCategory();
		printer.setCategory("Printer");
		printer.setCategoryID(hardware.getID());
		assertNotNull(service.addSubCategory(printer));

		// as CategoryPanel loads the sub-categories: the selected category's ID as text
		BasePagingLoadConfig config = new BasePagingLoadConfig(0, 1000);
		config.set("categoryID", String.valueOf(hardware.getID()));
		// Filtering by Hardware finds only Printer, and filtering by Software, which has no
		// sub-categories, gives an empty page.
		PagingLoadResult<ModelCategory> subs = service.getSubCategories(config, false);
		assertEquals(1, subs.getData().size());
		assertEquals("Printer", subs.getData().get(0).getCategory());
		config.set("categoryID", String.valueOf(software.getID()));
		assertEquals(0, service.getSubCategories(config, false).getData().size());

		// Both top-level categories list before removal; removeCategory takes a list, here holding
		// only Software, so only Hardware remains.
		assertEquals(2, service.getCategories(new BasePagingLoadConfig(0, 10), true).getData().size());
		assertEquals("succeed", service.removeCategory(new ArrayList<TicketCategory>(Arrays.asList(software))));
		PagingLoadResult<ModelCategory> left = service.getCategories(new BasePagingLoadConfig(0, 10), true);
		assertEquals(1, left.getData().size());
		assertEquals("Hardware", left.getData().get(0).getCategory());
	}

	@Test
	public void rowMenuMarksAReadTicketHotAndUnreadButNoTicketOfAnotherCustomer() throws Exception
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		long id = addTicket(dao);
		// The new ticket is read once as the admin before any mark is set.
		dao.getTicket(id, _admin);
		// Row 99 is written straight into fm_ticket with customer_id_c 1, while the test works
		// through getTicketDao(0).
		_db.execute("INSERT INTO fm_ticket (id_c, customer_id_c, user_id_c) VALUES (99, 1, 0)");

		TicketServiceImpl service = ticketService();
		// Setting the mark with true and then with false both answer succeed, but row 99,
		// belonging to customer 1, answers failed.
		assertEquals("succeed", service.markTicket(id, true));
		assertEquals("succeed", service.markTicket(id, false));
		assertEquals("failed", service.markTicket(99, true));
		List<Ticket> tickets = new ArrayList<Ticket>();
		SimplePagingConfig paging = new SimplePagingConfig();
		paging.setLimit(10);
		dao.searchTickets(paging, tickets, null);
		// The first search row's image carries both classes, so the false call added the unread
		// state without clearing hot.
		assertEquals("ticket-hot ticket-new", tickets.get(0).getImage());
	}

	@Test
	public void ticketOfAnUnknownSenderTakenOutOfNonTicketsGetsTheSendersUser() throws Exception
	{
		// a mail the parser marked as no ticket: its creator is the customer's virtual user
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		Ticket ticket = ticket("Printer jammed");
		ticket.setFrom("bob@example.org");
		ticket.setMarkAs((short) 1);
		ticket.setCreator(DaoManager.getInstance().getUserDao(0).getCustomerVirtualUser());
		// The ticket is added with User.EMAIL as its source, and the returned ID is kept so the
		// ticket can be read back.
		long id = dao.addTicket(ticket, User.EMAIL).getID();

		// as TabTicket.applyNotTicket in the non_ticket view: the rows it lists, marked 0
		ArrayList<Ticket> tickets = new ArrayList<Ticket>();
		SimplePagingConfig paging = new SimplePagingConfig();
		paging.setLimit(10);
		// The non_ticket filter must list the freshly added ticket as row 0, which the test then
		// marks 0.
		paging.setParameters(Collections.singletonMap("filter", "non_ticket"));
		dao.filterTickets(paging, tickets, null);
		tickets.get(0).setMarkAs((short) 0);
		// Besides answering succeed, updateMark must replace the virtual creator with a user named
		// after the sender address, as getTicket shows.
		assertEquals("succeed", ticketService().updateMark(tickets));
		assertEquals("bob@example.org", dao.getTicket(id, _admin).getCreator().getName());
		// the marked tickets are indexed again in the background: let that end before the index goes
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(TicketServiceImpl.class.getName() + "$"))
				t.join();
	}

	@Test
	public void personalSettingsSaveTheStartTabColumnsAndClockTogether()
	{
		// PrefServiceImpl is bound to the admin in the same way that ticketService binds the
		// ticket service.
		PrefServiceImpl service = new PrefServiceImpl()
		{
			@Override
			protected User getUser()
			{
				return _admin;
			}

			@Override
			protected long getCustomerIDFromSession()
			{
				return -1;
			}
		};
		// the administrator's preferences as stored before
		assertNotNull(service.savePrefPersonal(new PrefAdmin(), 0));
		// The start tab, the ticket columns and the time-spent auto start are set on one object so
		// that a single save carries all three.
		PrefPersonal pref = new PrefAdmin();
		PrefPersonal.PrefStartUpTab tab = new PrefPersonal.PrefStartUpTab();
		tab.setStartUpTab("t_faq");
		pref.getPrefAppearance().setStartupTab(tab);
		PrefPersonal.PrefTicketColumns columns = new PrefPersonal.PrefTicketColumns();
		columns.setColumns(new String[] { "c_subject", "c_last_comment_by" });
		pref.getPrefAppearance().setTicketColumns(columns);
		pref.getPrefGeneral().setTimeSpentAutoStart(true);
		// as PersonalSettingsPanel.applySettings: one save of every part
		assertNotNull(service.savePrefPersonal(pref, -1));

		// The result is read back through the DAO, keyed by the admin's ID; c_status is absent
		// because only the two chosen columns were saved.
		PrefPersonal read = DaoManager.getInstance().getPrefDao(0).getPrefPersonal(_admin.getId());
		assertEquals("t_faq", read.getPrefAppearance().getStartupTab().getStartUpTab());
		assertTrue(read.getPrefAppearance().getTicketColumns().contains("c_last_comment_by"));
		assertTrue(!read.getPrefAppearance().getTicketColumns().contains("c_status"));
		assertTrue(read.getPrefGeneral().getTimeSpentAutoStart());
	}
}
