/*
 * Exercises the ticket DAO against the fresh database and index that ServerTestBase sets up. The
 * tests create, read, reply to, list, search, filter, assign and delete tickets, and check two
 * dashboard counts built from rows inserted directly. Searches go two ways. searchSubject runs a
 * subject condition through the database. search runs it through the Lucene index with the ticket
 * indexer's searcher and reads back each hit's stored "id". Tests that need users, groups or
 * history rows insert them with SQL first and then read them through the DAOs.
 */
package com.fentenia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentenia.data.Condition;
import com.fentenia.data.RuleBase;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketByStatus;
import com.fentenia.data.TicketFilter;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketsEditCondition;
import com.fentenia.data.User;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.junit.Test;

public class TicketJobTest extends ServerTestBase
{
	@Test
	public void ticketIsCreatedReadRepliedSearchedAndDeleted() throws Exception
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		Ticket ticket = new Ticket();
		ticket.setSubject("Printer jammed");
		ticket.setDescription("The printer on floor two is jammed");
		ticket.setCreator(_admin);
		long id = dao.addTicket(ticket, _admin).getID();

		// Read back as the admin, a new ticket starts with status ID 0.
		Ticket read = dao.getTicket(id, _admin);
		assertEquals("Printer jammed", read.getSubject());
		assertEquals("The printer on floor two is jammed", read.getDescription());
		assertEquals("admin", read.getCreator().getName());
		assertEquals(0, read.getStatus().getID());

		TicketComment reply = new TicketComment();
		reply.setTicketID(id);
		reply.setCommenter(_admin);
		reply.setContent("Cleared the paper");
		dao.replyTicket(reply);
		// Only the reply is returned, so the ticket's description does not count as a comment.
		List<TicketComment> comments = dao.getAllTicketComments(id, _admin, true);
		assertEquals(1, comments.size());
		assertEquals("Cleared the paper", comments.get(0).getContent());

		// Adding the ticket also indexed it, since the index search finds it by a subject word at
		// once. A word in neither the subject nor the description finds nothing.
		assertEquals(Arrays.asList(id), search(dao, "jammed"));
		assertEquals(Arrays.asList(), search(dao, "toner"));
		// the index is rebuilt from the search's summaries (MainServiceImpl.rebuildIndex)
		List<Ticket> summaries = new ArrayList<Ticket>();
		SimplePagingConfig paging = new SimplePagingConfig();
		paging.setLimit(10);
		// With no condition the search returns summaries. These alone must be enough for
		// getCompleteTickets to recover the full description.
		dao.searchTickets(paging, summaries, null);
		assertEquals("The printer on floor two is jammed", TicketFile.getCompleteTickets(summaries).get(0).getDescription());

		// Deleting removes the ticket from both the database, where getTicket then gives null, and
		// the index.
		dao.deleteTicket(read, false, _admin);
		assertNull(dao.getTicket(id, _admin));
		assertEquals(Arrays.asList(), search(dao, "jammed"));
	}

	@Test
	public void ticketListCountsEachAttachmentAndTimeSpentOnce() throws Exception
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		long id = addTicket(dao);
		// Two attachment rows go straight into the table. The two replies below then log 600 and
		// 1200 seconds.
		_db.execute("INSERT INTO fm_ticket_attach (id_c, ticket_id_c, name_c, type_c) VALUES (71, " + id + ", 'a', 0), (72, " + id + ", 'b', 0)");
		for (int seconds : new int[] { 600, 1200 })
		{
			TicketComment reply = new TicketComment();
			reply.setTicketID(id);
			reply.setCommenter(_admin);
			reply.setContent("worked on it");
			reply.setTimeSpend(seconds);
			dao.replyTicket(reply);
		}

		List<Ticket> tickets = new ArrayList<Ticket>();
		SimplePagingConfig paging = new SimplePagingConfig();
		paging.setLimit(10);
		dao.searchTickets(paging, tickets, null);
		// The expected values are 2 attachments and 1800 seconds. Pairing each attachment with
		// each reply would give 4 and 3600, so the list must count each row once.
		assertEquals(2, tickets.get(0).hasAttaches());
		assertEquals(1800, tickets.get(0).getTimeSpent());
	}

	@Test
	public void aTicketThatIsNotStoredIsNotReportedAsAdded() throws Exception
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		long id = addTicket(dao);
		// as ImportServlet without overwriting: a ticket whose id is taken
		Ticket again = ticket("Printer jammed again");
		again.setID(id);
		// With overwriting off, a taken ID makes addTicket return null. The first ticket's history
		// keeps its single entry, so nothing of the duplicate was written.
		assertNull(dao.addTicket(again, _admin, false));
		assertEquals(1, dao.getTicketHistorier().getTicketHistory(id).size());

		// the folder of the tickets' files can't be written
		File folder = new File(ServerConfig.getInstance().getServerDataPath(), "0/ticket");
		// The folder is replaced by a plain file of the same name, so any file created under that
		// path fails. addTicket must then return null instead of a ticket.
		FileUtils.deleteDirectory(folder);
		FileUtils.touch(folder);
		assertNull(dao.addTicket(ticket("Toner low"), _admin));
	}

	@Test
	public void searchForASubjectStartingOrEndingWithAWord() throws Exception
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		long jammed = addTicket(dao);
		long stuck = addTicket(dao, "Paper stuck in printer");

		// STARTS_WITH ignores case: "printer" matches "Printer jammed" but not the subject that
		// ends with the word. ENDS_WITH picks that other ticket.
		assertEquals(Arrays.asList(jammed), searchSubject(dao, Condition.Comparator.STARTS_WITH, "printer"));
		assertEquals(Arrays.asList(stuck), searchSubject(dao, Condition.Comparator.ENDS_WITH, "printer"));
		long full = addTicket(dao, "C:\\temp is full");
		// The Java literal is c:\temp with one backslash. It must match literally and without
		// regard to case.
		assertEquals(Arrays.asList(full), searchSubject(dao, Condition.Comparator.CONTAINS, "c:\\temp"));
	}

	@Test
	public void everyLabelOfANewTicketIsApplied() throws Exception
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		Ticket ticket = ticket("Printer jammed");
		ArrayList<TicketLabel> labels = new ArrayList<TicketLabel>();
		for (long labelID : new long[] { 31, 32 })
		{
			TicketLabel label = new TicketLabel();
			label.setID(labelID);
			labels.add(label);
		}
		ticket.setLabels(labels);
		long id = dao.addTicket(ticket, _admin).getID();

		List<Long> applied = new ArrayList<Long>();
		try (Connection conn = _db.getConnection(); ResultSet rs = conn.createStatement()
				.executeQuery("SELECT label_id_c FROM fm_ticket_label WHERE ticket_id_c=" + id + " ORDER BY label_id_c"))
		{
			while (rs.next())
				applied.add(rs.getLong(1));
		}
		// Both label IDs reach fm_ticket_label, not just the first; the query orders them.
		assertEquals(Arrays.asList(31L, 32L), applied);
	}

	@Test
	public void assigneesOutliveAServerSideEditAndAreFilteredOn() throws Exception
	{
		// The user row is inserted directly, then read through the user DAO so the assignee is a
		// loaded User.
		_db.execute("INSERT INTO user_t (id_c, name_c, customer_id_c, role_c) VALUES (5, 'tech', 0, 2)");
		User tech = DaoManager.getInstance().getUserDao(0).getUser(5);
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		long assigned = addTicket(dao);
		long other = addTicket(dao);
		// as TicketServiceImpl.assignTickets
		assertTrue(dao.getTicketWriter().updateTicketsAssignees(new long[] { assigned }, Arrays.asList(tech), _admin));
		// Assigning adds exactly one history entry: the assigned ticket has one more than the
		// untouched ticket created the same way.
		assertEquals(1, dao.getTicketHistorier().getTicketHistory(assigned).size() - dao.getTicketHistorier().getTicketHistory(other).size());

		// a close as TicketDao.closeTicket makes it, without assignees
		TicketsEditCondition close = new TicketsEditCondition();
		TicketRuleAction action = new TicketRuleAction();
		action.setAction(TicketRuleAction.Action.SET_STATUS);
		action.setValue(new TicketStatus(TicketStatus.STATUS_CLOSED));
		close.addAction(action);
		// An edit whose only action sets the status leaves the assignees in place, so the summary
		// still names "tech".
		assertTrue(dao.getTicketWriter().editTickets(new long[] { assigned }, close, _admin));
		assertEquals("tech", dao.getTicketSummary(assigned).getAssignees());

		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(10);
		// The filter runs with the admin as "user" and asks for tickets assigned to "tech". Only
		// the assigned ticket, not the other, is counted and listed.
		config.addParameter("user", "admin");
		TicketFilter filter = new TicketFilter();
		filter.setAssigns(new User[] { tech });
		List<Ticket> tickets = new ArrayList<Ticket>();
		assertEquals(1, dao.filterTickets(config, tickets, filter));
		assertEquals(assigned, tickets.get(0).getID());
	}

	@Test
	public void assignmentsAreCountedPerDayOfTheirHistory() throws Exception
	{
		// All three history rows are dated now; the tickets were created two days ago and now. The
		// result holds one entry, today, counting 2 of the 3 rows, so the day comes from the
		// history date, not the ticket's creation date.
		_db.execute("INSERT INTO user_t (id_c, name_c, customer_id_c, role_c) VALUES (5, 'tech', 0, 2)",
				"INSERT INTO fm_ticket (id_c, customer_id_c, user_id_c, create_date_c) VALUES (1, 0, 0, NOW() - INTERVAL 2 DAY), (2, 0, 0, NOW())",
				"INSERT INTO fm_ticket_history (id_c, ticket_id_c, customer_id_c, property_c, date_c) VALUES"
						+ " (11, 1, 0, 10, NOW()), (12, 2, 0, 10, NOW()), (13, 2, 0, 3, NOW())");
		User tech = DaoManager.getInstance().getUserDao(0).getUser(5);
		Map<Date, Integer> perDay = DaoManager.getInstance().getDashboardDao(0).getTicketsAssignedPerDay(tech, 7);
		assertEquals("{" + LocalDate.now() + "=2}", perDay.toString());
	}

	@Test
	public void overdueTicketsAreCountedUnderTheirOwnGroup() throws Exception
	{
		// The admin (user 0) is in group Desk. Ticket 1 is in Field and fell due two days ago;
		// ticket 2 is in Desk with no due date.
		_db.execute("INSERT INTO fm_group (id_c, customer_id_c, name_c) VALUES (1, 0, 'Desk'), (2, 0, 'Field')",
				"INSERT INTO fm_user_group (customer_id_c, user_id_c, group_id_c) VALUES (0, 0, 1)",
				"INSERT INTO fm_ticket (id_c, customer_id_c, user_id_c, group_id_c, status_c, mark_c, due_date_c)"
						+ " VALUES (1, 0, 0, 2, 0, 0, NOW() - INTERVAL 2 DAY), (2, 0, 0, 1, 0, 0, NULL)");
		Map<String, Integer> overdue = new TreeMap<String, Integer>();
		for (TicketByStatus status : DaoManager.getInstance().getDashboardDao(0).getTicketByStatus("by_group"))
			overdue.put(String.valueOf(status.getKey()), status.getNumberOverDue());
		// The overdue ticket is counted under its own group, Field, not the admin's Desk. An entry
		// with a null key also appears, with 0. The TreeMap orders the keys so the printed string
		// is fixed.
		assertEquals("{Desk=0, Field=1, null=0}", overdue.toString());
	}

	@Test
	public void endUserSearchFindsOnlyTheTicketsHeCreated() throws Exception
	{
		// A second user, "ann", is inserted directly. She then adds her own ticket with the same
		// subject as the admin's.
		_db.execute("INSERT INTO user_t (id_c, name_c, customer_id_c, role_c) VALUES (6, 'ann', 0, 3)");
		User ann = DaoManager.getInstance().getUserDao(0).getUser(6);
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		addTicket(dao);
		Ticket ticket = new Ticket();
		ticket.setSubject("Printer jammed");
		ticket.setDescription("Printer jammed");
		ticket.setCreator(ann);
		long own = dao.addTicket(ticket, ann).getID();

		// Searching the index as her returns only her ticket, while the admin gets both matching
		// tickets.
		assertEquals(Arrays.asList(own), search(dao, "jammed", ann));
		assertEquals(2, search(dao, "jammed", _admin).size());
	}

	@Test
	public void orSearchFindsOnlyTheTicketsMatchingOneOfItsConditions() throws Exception
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		addTicket(dao);
		long toner = addTicket(dao, "Toner empty");

		// With OR and a single condition, only the ticket matching it comes back, so OR does not
		// widen the search to every ticket.
		assertEquals(Arrays.asList(toner), search(dao, "toner", _admin, RuleBase.Criteria.OR));
	}

	@Test
	public void aCommentAddedToTheIndexKeepsTheTicketFound() throws Exception
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		long id = addTicket(dao);
		TicketComment comment = new TicketComment();
		comment.setTicketID(id);
		comment.setCommenter(_admin);
		comment.setContent("Toner replaced");
		// The comment is stored through the commenter and added to the index in a separate call.
		// The index search must then find the ticket by its subject word and also by a word of the
		// comment.
		dao.getTicketCommenter().addTicketComment(comment);
		Indexer.getTicketIndexer(0).addCommentIndex(comment);

		assertEquals(Arrays.asList(id), search(dao, "jammed"));
		assertEquals(Arrays.asList(id), search(dao, "replaced"));
	}

	// as the ticket search screen: a subject condition run against the database
	private List<Long> searchSubject(TicketDao dao, Condition.Comparator comparator, String text)
	{
		TicketSearchCondition condition = subjectCondition(comparator, text, RuleBase.Criteria.AND);
		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(10);
		config.addParameter("user", "admin");
		List<Ticket> tickets = new ArrayList<Ticket>();
		// Fills tickets with the matches and keeps only their IDs, in the order the DAO returned
		// them.
		dao.searchTickets(config, tickets, condition);
		List<Long> ids = new ArrayList<Long>();
		for (Ticket ticket : tickets)
			ids.add(ticket.getID());
		return ids;
	}

	// as TicketServiceImpl.searchTicketsIndexed
	private List<Long> search(TicketDao dao, String words) throws Exception
	{
		return search(dao, words, _admin);
	}

	private List<Long> search(TicketDao dao, String words, User operator) throws Exception
	{
		return search(dao, words, operator, RuleBase.Criteria.AND);
	}

	private List<Long> search(TicketDao dao, String words, User operator, RuleBase.Criteria criteria) throws Exception
	{
		TicketSearchCondition condition = subjectCondition(Condition.Comparator.CONTAINS, words, criteria);
		IndexSearcher searcher = Indexer.getTicketIndexer(0).createSearcher();
		try
		{
			// Each hit's stored "id" field is parsed into a ticket ID. The searcher is closed in
			// finally even if the search or the parsing throws.
			TopDocs docs = Indexer.TicketIndexer.search(searcher, condition, operator, null);
			List<Long> ids = new ArrayList<Long>();
			for (int i = 0; i < docs.totalHits; i++)
				ids.add(Long.parseLong(searcher.doc(docs.scoreDocs[i].doc).get("id")));
			return ids;
		}
		finally
		{
			searcher.close();
		}
	}

	/**
	 * Builds a single subject condition under the given criteria. The comparator and text come
	 * from the caller, so the same builder serves both the database and the index searches.
	 */
	private static TicketSearchCondition subjectCondition(Condition.Comparator comparator, String text, RuleBase.Criteria criteria)
	{
		Condition.StringCondition subject = new Condition.StringCondition();
		subject.setProperty(Ticket.Property.SUBJECT);
		subject.setComparator(comparator);
		subject.setValue(text);
		TicketSearchCondition condition = new TicketSearchCondition();
		condition.setCriteria(criteria);
		condition.setConditions(Arrays.asList(subject));
		return condition;
	}
}
