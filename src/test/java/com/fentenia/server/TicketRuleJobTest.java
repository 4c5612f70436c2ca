package com.fentenia.server;

import static org.junit.Assert.assertEquals;

import com.fentenia.data.Condition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.User;

import java.io.Serializable;

import org.junit.Test;

public class TicketRuleJobTest extends ServerTestBase
{
	private TicketDao _dao = DaoManager.getInstance().getTicketDao(0);

	@Test
	public void createdTicketRuleSetsThePriorityOfMatchingTickets() throws Exception
	{
		_dao.addTicketRule(rule(Ticket.Property.SUBJECT, Condition.Comparator.CONTAINS, "urgent", TicketRule.Trigger.CREATED));

		assertEquals(Ticket.PRIORITY_URGENT, priority(newTicket("urgent: server down", null)));
		assertEquals(Ticket.PRIORITY_LOW, priority(newTicket("printer jammed", null)));
	}

	@Test
	public void assignedToConditionMatchesTheAssignee() throws Exception
	{
		_db.execute("INSERT INTO user_t (id_c, name_c, customer_id_c, role_c) VALUES (5, 'tech', 0, 2)");
		User tech = DaoManager.getInstance().getUserDao(0).getUser(5);
		_dao.addTicketRule(rule(Ticket.Property.ASSIGNED_TO, Condition.Comparator.IS, tech, TicketRule.Trigger.CREATED));

		assertEquals(Ticket.PRIORITY_URGENT, priority(newTicket("printer jammed", tech)));
		assertEquals(Ticket.PRIORITY_LOW, priority(newTicket("printer jammed", null)));
	}

	@Test
	public void updatedTicketRuleFiresOnAReplyContainingItsText() throws Exception
	{
		_dao.addTicketRule(rule(Ticket.Property.COMMENT, Condition.Comparator.COMMENT_ADDED_AND_CONTAINS, "fixed",
				TicketRule.Trigger.UPDATED));
		long id = newTicket("printer jammed", null);

		reply(id, "looking into it");
		assertEquals(Ticket.PRIORITY_LOW, priority(id));
		reply(id, "fixed the cable");
		assertEquals(Ticket.PRIORITY_URGENT, priority(id));
	}

	// a rule that makes the ticket urgent, as the rule panel stores it
	private static TicketRule rule(Ticket.Property property, Condition.Comparator comparator, Serializable value,
			TicketRule.Trigger trigger)
	{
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
		Ticket ticket = new Ticket();
		ticket.setSubject(subject);
		ticket.setDescription(subject);
		ticket.setCreator(_admin);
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
