/*
 * Runs ticket rules through the ticket DAO on a fresh server. Each test stores a rule built by
 * rule(), which always sets priority to urgent, then adds or replies to tickets and reads the
 * stored priority back through priority(). A ticket that no rule touched reads as low priority.
 * The last test instead encodes SLA views under the GWT RPC policy file written for MainService2,
 * to check they can be sent to the client.
 */
package com.fentenia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentenia.data.Condition;
import com.fentenia.data.SLARule;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.User;
import com.fentenia.web.client.MainService2;
import com.fentenia.web.server.TicketServiceImpl;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class TicketRuleJobTest extends ServerTestBase
{
	/**
	 * The DAO is taken when JUnit builds the test instance, which happens before setUpServer runs
	 * for that test.
	 */
	private TicketDao _dao = DaoManager.getInstance().getTicketDao(0);

	@Test
	public void createdTicketRuleSetsThePriorityOfMatchingTickets() throws Exception
	{
		_dao.addTicketRule(rule(Ticket.Property.SUBJECT, Condition.Comparator.CONTAINS, "urgent", TicketRule.Trigger.CREATED));

		// The CREATED rule fires as the ticket is added. The subject containing "urgent" is raised
		// to urgent; the other ticket stays low.
		assertEquals(Ticket.PRIORITY_URGENT, priority(newTicket("urgent: server down", null)));
		assertEquals(Ticket.PRIORITY_LOW, priority(newTicket("printer jammed", null)));
	}

	@Test
	public void assignedToConditionMatchesTheAssignee() throws Exception
	{
		_db.execute("INSERT INTO user_t (id_c, name_c, customer_id_c, role_c) VALUES (5, 'tech', 0, 2)");
		User tech = DaoManager.getInstance().getUserDao(0).getUser(5);
		_dao.addTicketRule(rule(Ticket.Property.ASSIGNED_TO, Condition.Comparator.IS, tech, TicketRule.Trigger.CREATED));

		// The condition's value is the loaded user. The ticket assigned to that user matches, and
		// the unassigned one does not.
		assertEquals(Ticket.PRIORITY_URGENT, priority(newTicket("printer jammed", tech)));
		assertEquals(Ticket.PRIORITY_LOW, priority(newTicket("printer jammed", null)));
	}

	@Test
	public void updatedTicketRuleFiresOnAReplyContainingItsText() throws Exception
	{
		_dao.addTicketRule(rule(Ticket.Property.COMMENT, Condition.Comparator.COMMENT_ADDED_AND_CONTAINS, "fixed",
				TicketRule.Trigger.UPDATED));
		long id = newTicket("printer jammed", null);

		// An UPDATED rule with COMMENT_ADDED_AND_CONTAINS fires on a reply, not on creation, and
		// only when the reply holds its text.
		reply(id, "looking into it");
		assertEquals(Ticket.PRIORITY_LOW, priority(id));
		reply(id, "fixed the cable");
		assertEquals(Ticket.PRIORITY_URGENT, priority(id));
	}

	@Test
	public void ruleRunByHandChecksItsChangeConditionsWithoutAHistory() throws Exception
	{
		TicketRule rule = (TicketRule) _dao.addTicketRule(rule(Ticket.Property.PRIORITY, Condition.Comparator.NOT_CHANGED, null,
				TicketRule.Trigger.NONE));
		long id = newTicket("printer jammed", null);

		// as TicketServiceImpl.runRule
		_dao.getTicketRuler().run(rule);
		// A rule with no trigger, run by hand, has no history of changes to compare. NOT_CHANGED
		// on priority must then hold, so the ticket is raised.
		assertEquals(Ticket.PRIORITY_URGENT, priority(id));
	}

	@Test
	public void slaViewsAreSentUnderMainService2sCompiledPolicy() throws Exception
	{
		SLARule sla = new SLARule();
		sla.setName("Gold SLA");
		sla.setEnabled(true);
		// The SLA reuses the conditions of a rule() that tests only for urgent priority; that
		// rule's actions are not copied.
		sla.setTicketRuleConditions(rule(Ticket.Property.PRIORITY, Condition.Comparator.IS, Ticket.PRIORITY_URGENT,
				TicketRule.Trigger.NONE).getTicketRuleConditions());
		_dao.addTicketRule(sla);

		// the policy the GWT compile wrote for MainService2, as the servlet loads it
		File policy = null;
		// Finds the .gwt.rpc file whose text names MainService2 followed by a comma. If several
		// match, the last one read wins; if none does, policy stays null and opening it fails.
		for (File f : new File("target/gwt/helpdesk").listFiles((dir, name) -> name.endsWith(".gwt.rpc")))
			if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(MainService2.class.getName() + ","))
				policy = f;
		try (InputStream in = new FileInputStream(policy))
		{
			// Encodes, under that policy, what getAppointedSLAViews would return, built from
			// getTicketRulesStatic. The answer must be a success holding the stored SLA's name as
			// a string, so every type in the views is accepted by the policy.
			String answer = RPC.encodeResponseForSuccess(MainService2.class.getMethod("getAppointedSLAViews", long.class),
					TicketServiceImpl.getTicketRulesStatic(_admin, 0, 0, 100, (short) 3),
					SerializationPolicyLoader.loadFromStream(in, null));
			assertTrue(answer, answer.startsWith("//OK") && answer.contains("\"Gold SLA\""));
		}
	}

	// a rule that makes the ticket urgent, as the rule panel stores it
	private static TicketRule rule(Ticket.Property property, Condition.Comparator comparator, Serializable value,
			TicketRule.Trigger trigger)
	{
		// The rule has one condition and one SET_PRIORITY action to urgent, and is enabled under
		// the given trigger.
		TicketRuleCondition condition = new TicketRuleCondition();
		condition.setProperty(property);
		condition.setComparator(comparator);
		condition.setValue(value);
		TicketRuleAction action = new TicketRuleAction();
		action.setAction(TicketRuleAction.Action.SET_PRIORITY);
		action.setValue(Ticket.PRIORITY_URGENT);
		TicketRule rule = new TicketRule();
		rule.setName("rule");
		rule.setEnabled(true);
		rule.setTrigger(trigger);
		rule.setTicketRuleConditions(new TicketRuleCondition[] { condition });
		rule.setTicketRuleActions(new TicketRuleAction[] { action });
		return rule;
	}

	private long newTicket(String subject, User assignee)
	{
		Ticket ticket = ticket(subject);
		// A null assignee leaves the ticket unassigned.
		if (assignee != null)
			ticket.setAssignTech(assignee);
		return _dao.addTicket(ticket, _admin).getID();
	}

	private void reply(long id, String text)
	{
		TicketComment reply = new TicketComment();
		reply.setTicketID(id);
		reply.setCommenter(_admin);
		reply.setContent(text);
		_dao.replyTicket(reply);
	}

	// as stored
	private short priority(long id)
	{
		return _dao.getTicket(id, _admin).getPriority();
	}
}
