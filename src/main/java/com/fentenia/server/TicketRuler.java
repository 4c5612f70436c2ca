/*
 * Stores one customer's ticket rules in the fm_ticket_rule table and runs them against tickets.
 * Each row keeps the rule as XML plus columns for enabled flag, trigger, type and priority, and
 * every statement here reads or writes by the customer ID held in the base class. The loaders turn
 * the XML back into rule objects, and any row whose XML cannot be read is deleted as it is met.
 * applyRules, applyRule and applyMailParser pass each rule through execute, which fills in user
 * placeholders, matches the conditions by AND or OR against the ticket and its history, puts the
 * placeholders back, then runs the actions. SLA rules take their own path: checkSLA searches for
 * overdue tickets, reloads each one, runs its assign or resolve timeout actions, and saves the
 * ticket when a non-mail action ran.
 */
package com.fentenia.server;

import com.common.client.data.SMTPSettings;
import com.fentenia.data.TicketStatus;
import com.common.client.data.UserEmail;
import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.MailSender;
import com.common.server.SQL;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.Holiday;
import com.fentenia.data.NotificationRules;
import com.fentenia.data.RuleBase;
import com.fentenia.data.SLARule;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketHistory;
import com.fentenia.data.TicketHistoryItem;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.User;
import com.fentenia.server.mail.EmailEngine;
import com.thoughtworks.xstream.XStreamException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The customer ID given to the constructor goes to the base class and comes back through
 * getCustomerID for every query and DAO lookup.
 */
public class TicketRuler extends Dao4Customer {
	/**
	 * Shared by all instances; each caught SQLException is logged here with an empty message, and
	 * the method then returns its fallback value.
	 */
	static Log _logger = LogFactory.getLog(TicketRuler.class);

	public TicketRuler(long customerID) {
		super(customerID);
	}

	/**
	 * Returns the rule with this ID for the current customer. It returns null when there is no
	 * such row or the query fails, and also when the XML cannot be read, in which case the row is
	 * deleted too. The XML supplies the conditions and actions. The enabled flag, trigger and
	 * priority are then taken from the columns and override the XML, so changes made only to those
	 * columns still apply.
	 */
	public RuleBase getTicketRule(long ruleID) {
		String sql;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			sql = "SELECT NAME_C, DESCRIPTION_C, RULE_C, ENABLED_C, trigger_c, priority_c FROM fm_ticket_rule WHERE ID_C=? and customer_id_c=?";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, ruleID);
			ps.setLong(2, this.getCustomerID());
			rs = ps.executeQuery();
			if (rs.next()) {
				String xml = rs.getString("RULE_C");
				try {
					// The concrete class, TicketRule or SLARule, is whichever class the XStream
					// XML names; the cast to RuleBase accepts either.
					RuleBase rule =  (RuleBase) ObjectXMLConvertor.getInstance().fromXML(xml);
					rule.setEnabled(rs.getBoolean("ENABLED_C"));
					// Get trigger
					rule.setTrigger(TicketRule.Trigger.valueOf(rs.getShort("trigger_c")));
					rule.setPriority(rs.getShort("priority_c"));
					rule.setID(ruleID);
					rule.setCustomerID(this.getCustomerID());
					return rule;
				} catch (XStreamException e) {
					// The stored rule can't be read, so delete it
					this.deleteTicketRule(ruleID);
				}
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return null;
	}
	
	/**
	 * Paged listing that runs in two steps. It counts the customer's rules of this type and
	 * returns 0 without a second query when there are none, then fetches one page and appends it
	 * to the caller's list. The value returned is the total count, not the page size; for example,
	 * 25 rules with offset 20 and limit 10 return 25 and add 5 objects. The objects are built from
	 * columns only, never from RULE_C, so they carry no conditions or actions.
	 */
	public int getTicketRules(SimplePagingConfig config, List<RuleBase> ticketRules, short type) {
		String sql;
		int offset;
		int limit;
		int count = 0;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(ID_C) AS CNT FROM fm_ticket_rule WHERE CUSTOMER_ID_C=? and type_c=?");
			sql = sb.toString();
			ps = conn.prepareStatement(sql);
			ps.setLong(1, this.getCustomerID());
			ps.setShort(2, type);
			rs = ps.executeQuery();
			if (rs.next()) {
				count = rs.getInt("CNT");
			}
			// The finally block still closes the connection on this early return.
			if (count == 0) return count;
			// The count statement is closed before ps is reused, because finally closes only the
			// last statement; under JDBC this also closes its result set.
			ps.close();
			
			offset = config.getOffset();
			limit = config.getLimit();
			sb = new StringBuilder();
			sb.append("SELECT ID_C, NAME_C, DESCRIPTION_C, ENABLED_C, trigger_c, priority_c FROM fm_ticket_rule WHERE CUSTOMER_ID_C=? and type_c=?");
			sql = sb.toString();
			// SQL.getPagingSQL wraps the plain query with the offset and limit for the database in
			// use.
			sql = SQL.getInstance().getPagingSQL(sql, offset, limit);
			ps = conn.prepareStatement(sql);
			ps.setLong(1, this.getCustomerID());
			ps.setShort(2, type);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Type 3 gives an SLARule and every other type a TicketRule; getSLARulesByStatus
				// also loads SLA rules as type 3.
				RuleBase rule = type == 3 ? new SLARule() : new TicketRule();
				rule.setName(rs.getString("NAME_C"));
				rule.setEnabled(rs.getBoolean("ENABLED_C"));
				rule.setID(rs.getLong("ID_C"));
				rule.setCustomerID(this.getCustomerID());
				rule.setDescription(rs.getString("DESCRIPTION_C"));
				// Get trigger
				rule.setTrigger(TicketRule.Trigger.valueOf(rs.getShort("trigger_c")));
				rule.setPriority(rs.getShort("priority_c"));
				ticketRules.add(rule);
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return count;
	}

	/**
	 * Loads rules by enabled flag and trigger, with no filter on type, highest priority first.
	 * Rows whose XML cannot be read are deleted and skipped. Unlike getTicketRule, the enabled
	 * flag and trigger are not copied from the columns onto the object, only ID, customer and
	 * priority.
	 */
	public List<TicketRule> getTicketRulesByStatus(boolean status, TicketRule.Trigger trigger) {
		String sql;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<TicketRule> rules = new ArrayList<TicketRule>();
		try {
			conn = getConnection();
			sql = "SELECT ID_C, NAME_C, DESCRIPTION_C, RULE_C, priority_c FROM fm_ticket_rule WHERE CUSTOMER_ID_C=? AND ENABLED_C=? AND trigger_c=? order by priority_c desc";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, this.getCustomerID());
			ps.setBoolean(2, status);
			ps.setShort(3, trigger.getValue());
			rs = ps.executeQuery();
			while (rs.next()) {
				// The ID is read before the XML is parsed so the catch block can still delete the
				// row.
				long ruleID = rs.getLong("id_c");
				try {
					String xml = rs.getString("RULE_C");
					TicketRule rule = (TicketRule) ObjectXMLConvertor.getInstance().fromXML(xml);
					rule.setID(rs.getLong("ID_C"));
					rule.setCustomerID(this.getCustomerID());
					rule.setPriority(rs.getShort("priority_c"));
					rules.add(rule);
				} catch (XStreamException e) {
					// The stored rule can't be read, so delete it
					this.deleteTicketRule(ruleID);
				}
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return rules;
	}
	
	/**
	 * Same loading as getTicketRulesByStatus, but it selects by type 4 rather than by trigger. Its
	 * result is what applyMailParser runs, in descending priority.
	 */
	public List<TicketRule> getMailParserRules(boolean status) {
		String sql;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<TicketRule> rules = new ArrayList<TicketRule>();
		try {
			conn = getConnection();
			sql = "SELECT ID_C, NAME_C, DESCRIPTION_C, RULE_C, priority_c FROM fm_ticket_rule WHERE CUSTOMER_ID_C=? and type_c=? AND ENABLED_C=? order by priority_c desc";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, this.getCustomerID());
			ps.setShort(2, (short) 4);
			ps.setBoolean(3, status);
			rs = ps.executeQuery();
			while (rs.next()) {
				long ruleID = rs.getLong("id_c");
				try {
					String xml = rs.getString("RULE_C");
					TicketRule rule = (TicketRule) ObjectXMLConvertor.getInstance().fromXML(xml);
					rule.setID(rs.getLong("ID_C"));
					rule.setCustomerID(this.getCustomerID());
					rule.setPriority(rs.getShort("priority_c"));
					rules.add(rule);
				} catch (XStreamException e) {
					// The stored rule can't be read, so delete it
					this.deleteTicketRule(ruleID);
				}
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return rules;
	}
	
	/**
	 * Loads type 3 rows as SLARule objects. It has no ORDER BY, so the order is whatever the
	 * database returns, and trigger is not used.
	 */
	public List<SLARule> getSLARulesByStatus(boolean status) {
		String sql;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<SLARule> rules = new ArrayList<SLARule>();
		try {
			conn = getConnection();
			sql = "SELECT ID_C, NAME_C, DESCRIPTION_C, RULE_C, priority_c FROM fm_ticket_rule WHERE CUSTOMER_ID_C=? AND ENABLED_C=? AND type_c=?";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, this.getCustomerID());
			ps.setBoolean(2, status);
			ps.setShort(3, (short) 3);
			rs = ps.executeQuery();
			while (rs.next()) {
				long ruleID = rs.getLong("id_c");
				try {
					String xml = rs.getString("RULE_C");
					SLARule rule = (SLARule) ObjectXMLConvertor.getInstance().fromXML(xml);
					rule.setID(rs.getLong("ID_C"));
					rule.setCustomerID(this.getCustomerID());
					rule.setPriority(rs.getShort("priority_c"));
					rules.add(rule);
				} catch (XStreamException e) {
					// The stored rule can't be read, so delete it
					this.deleteTicketRule(ruleID);
				}
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return rules;
	}

	
	/**
	 * Insert or update chosen by ID. An ID of zero or less means a new rule: the next ID is set on
	 * the object before it is turned into XML, so ID_C and the stored XML agree. A positive ID
	 * updates the matching row for this customer; if no row matches, nothing changes and the
	 * object is still returned. Returns the object on success and null on SQL failure.
	 */
	public RuleBase addTicketRule(RuleBase ticketRule) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			if (ticketRule.getID() <= 0) {
				StringBuilder sb = new StringBuilder();
				ticketRule.setID(this.nextID());
				sb.append("INSERT INTO fm_ticket_rule (ID_C, CUSTOMER_ID_C, NAME_C, DESCRIPTION_C, RULE_C, ENABLED_C, trigger_c, type_c, priority_c) ");
				sb.append("VALUES(?,?,?,?,?,?,?,?,?)");
		
				ps = conn.prepareStatement(sb.toString());
				ps.setLong(1, ticketRule.getID());
				ps.setLong(2, this.getCustomerID());
				ps.setString(3, ticketRule.getName());
				ps.setString(4, ticketRule.getDescription());
				ps.setString(5, ObjectXMLConvertor.getInstance().toXML(ticketRule));
				ps.setBoolean(6, ticketRule.isEnabled());
				// Get trigger
				ps.setShort(7, ticketRule.getTrigger().getValue());
				ps.setShort(8, ticketRule.getType());
				ps.setShort(9, ticketRule.getPriority());
				ps.executeUpdate();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("UPDATE fm_ticket_rule SET NAME_C=?, DESCRIPTION_C=?, RULE_C=?, ENABLED_C=?, trigger_c=?, type_c=?, priority_c=? WHERE ID_C=? and customer_id_c=?");
				ps = conn.prepareStatement(sb.toString());
				ps.setString(1, ticketRule.getName());
				ps.setString(2, ticketRule.getDescription());
				ps.setString(3, ObjectXMLConvertor.getInstance().toXML(ticketRule));
				ps.setBoolean(4, ticketRule.isEnabled());
				// Get trigger
				ps.setShort(5, ticketRule.getTrigger().getValue());
				ps.setShort(6, ticketRule.getType());
				ps.setShort(7, ticketRule.getPriority());
				ps.setLong(8, ticketRule.getID());
				ps.setLong(9, this.getCustomerID());
				ps.executeUpdate();
			}
			
			// Hand an enabled SLA rule to the worker pool
			if (ticketRule instanceof SLARule && ticketRule.isEnabled()) {
			final RuleBase rule = ticketRule;
			// checkSLA runs on a pool thread after this method has returned and its connection is
			// closed; it reaches the database through the DAOs, not through this connection.
			TicketWorker.getInstance().executeInPool(new Runnable() {
				public void run() {
					checkSLA((SLARule) rule);
				}
			});
			}
			
			return ticketRule;
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return null;
	}

	/**
	 * True only when exactly one row was deleted; a missing ID, another customer's ID or an SQL
	 * failure gives false.
	 */
	public boolean deleteTicketRule(long ruleID) {
		String sql;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			sql = "DELETE FROM fm_ticket_rule WHERE ID_C=? and customer_id_c=?";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, ruleID);
			ps.setLong(2, this.getCustomerID());
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return false;
	}
	
	/**
	 * The IDs are longs, so only digits and a minus sign are joined into the SQL; for example {5,
	 * 7} builds "WHERE ( ID_C=5 OR  ID_C=7) and customer_id_c=?". The result is true only when the
	 * deleted count equals the array length, so a repeated ID or an ID belonging to another
	 * customer gives false even though the other rows were removed.
	 */
	public boolean deleteTicketRules(long[] ruleIDs) {
		String sql;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			sql = "DELETE FROM fm_ticket_rule WHERE (";
			int i = 0;
			for (long ruleID : ruleIDs) {
				sql += " ID_C=" + ruleID;
				// No OR follows the last ID.
				if (i < ruleIDs.length - 1)
					sql += " OR ";
				++i;
			}
			// The ID list is grouped so the customer check applies to every ID
			sql += ") and customer_id_c=?";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, this.getCustomerID());
			return ps.executeUpdate() == ruleIDs.length;
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return false;
	}
	
	/**
	 * A change means the history holds an item for the condition's property. A null history counts
	 * as no change, so NOT_CHANGED passes in every run that has no history: applyRule,
	 * applyMailParser and the SLA checks.
	 */
	private boolean isChanged(TicketRuleCondition condition, TicketHistory history) {
		TicketHistoryItem item = history == null ? null : history.getHistoryItem(condition.getProperty());
		return item != null;
	}

	/**
	 * Compares the item's new value with the condition value using equals, so both must be of the
	 * same type to match; a null new value matches only a null condition value.
	 */
	private boolean isChangedTo(TicketRuleCondition condition, TicketHistory history) {
		TicketHistoryItem item = history == null ? null : history.getHistoryItem(condition.getProperty());
		if (item != null){
			if (item.getNewValue() != null && item.getNewValue().equals(condition.getValue())){
				return true;
			}else if (item.getNewValue() == null && condition.getValue() == null){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as isChangedTo, applied to the value before the change.
	 */
	private boolean isChangedFrom(TicketRuleCondition condition, TicketHistory history) {
		TicketHistoryItem item = history == null ? null : history.getHistoryItem(condition.getProperty());
		
		if (item != null) {
			if (item.getOldValue() != null && item.getOldValue().equals(condition.getValue()))
				return true;

			else if (item.getOldValue() == null && condition.getValue() == null)
				return true;
		}
		return false;
	}
	
	/**
	 * Tests only the kind of action: added selects ADD_COMMENT, otherwise DEL_COMMENT. The
	 * condition's property and value play no part.
	 */
	private boolean isCommentAction(boolean added, TicketHistory history) {
		if (history != null && history.getAction() == 
				(added ? TicketHistory.Action.ADD_COMMENT : TicketHistory.Action.DEL_COMMENT))
			return true;
		return false;
	}
	
	/**
	 * The operator's equals is called with the condition value, so a match needs the value to be
	 * an object of the operator's own type.
	 */
	private boolean isCommentActionBy(boolean added, TicketRuleCondition condition, TicketHistory history) {
		if (history != null && history.getAction() == 
				(added ? TicketHistory.Action.ADD_COMMENT : TicketHistory.Action.DEL_COMMENT) 
				&& history.getOperator().equals(condition.getValue()))
			return true;
		return false;
	}

	/**
	 * Only the operator test is negated; the history must still be a comment add or delete. A
	 * history of any other action gives false, so COMMENT_NOT_ADDED_BY means a comment was added
	 * by someone else, not that none was added.
	 */
	private boolean isCommentActionNotBy(boolean added, TicketRuleCondition condition, TicketHistory history) {
		if (history != null && history.getAction() == 
				(added ? TicketHistory.Action.ADD_COMMENT : TicketHistory.Action.DEL_COMMENT) 
				&& !history.getOperator().equals(condition.getValue()))
			return true;
		return false;
	}

	/**
	 * Reads the history item for the condition's property: the new value when added, the old value
	 * when deleted. Both sides become strings, and a null on either side becomes the text "null".
	 * Example: condition "urgent" against the added text "This is urgent!" gives true.
	 */
	private boolean isCommentActionContaining(boolean added, TicketRuleCondition condition, TicketHistory history) {
		TicketHistoryItem item = history == null ? null : history.getHistoryItem(condition.getProperty());
		if (item != null 
				&& history.getAction() == 
			(added ? TicketHistory.Action.ADD_COMMENT : TicketHistory.Action.DEL_COMMENT) 
			&& String.valueOf(added ? item.getNewValue() : item.getOldValue()).contains(condition.getValue() + ""))
			return true;
		return false;
	}

	/**
	 * Same as isCommentActionContaining, but the comment text must start with the condition value.
	 */
	private boolean isCommentActionStartingWith(boolean added, TicketRuleCondition condition, TicketHistory history) {
		TicketHistoryItem item = history == null ? null : history.getHistoryItem(condition.getProperty());
		if (item != null 
				&& history.getAction() == 
			(added ? TicketHistory.Action.ADD_COMMENT : TicketHistory.Action.DEL_COMMENT) 
			&& String.valueOf(added ? item.getNewValue() : item.getOldValue()).startsWith(condition.getValue() + ""))
			return true;
		return false;
	}

	/**
	 * Same as isCommentActionContaining, but the comment text must end with the condition value.
	 */
	private boolean isCommentActionEndingWith(boolean added, TicketRuleCondition condition, TicketHistory history) {
		TicketHistoryItem item = history == null ? null : history.getHistoryItem(condition.getProperty());
		if (item != null
				&& history.getAction() == 
			(added ? TicketHistory.Action.ADD_COMMENT : TicketHistory.Action.DEL_COMMENT) 
			&& String.valueOf(added ? item.getNewValue() : item.getOldValue()).endsWith(condition.getValue() + ""))
			return true;
		return false;
	}

	/**
	 * Replaces a REQUESTER placeholder with the ticket's creator in place, on the rule's own
	 * conditions; execute puts the placeholder back after the match. ASSIGNEE is left unchanged,
	 * unlike in resolveSLAConditionUsers.
	 */
	private void resolveConditionUsers(TicketRule rule, Ticket ticket) {
		// Resolve the conditions
		TicketRuleCondition[] conditions = rule.getTicketRuleConditions();
		if (conditions != null) {
			for (TicketRuleCondition condition : conditions) {
				Serializable object = condition.getValue();
				if (object instanceof User) {
					User user = (User)object;
					if (User.REQUESTER.equals(user)) {
						condition.setValue(ticket.getCreator());
					} else if (User.ASSIGNEE.equals(user)) {
						// the assignee placeholder is left as it is
					}
				}
			}
		}

	}
	
	/**
	 * AND matching: returns false at the first condition that fails. A null array, or one with no
	 * entries, returns true, so an AND rule with no conditions matches every ticket. Change and
	 * comment comparators are judged against the history, and every other comparator is judged
	 * against the ticket.
	 */
	private boolean matchesAllConditions(RuleBase rule, Ticket ticket, TicketHistory history) {
		TicketRuleCondition[] conditions = rule.getTicketRuleConditions();
		if (conditions != null) {
			for (TicketRuleCondition condition : conditions) {
				switch (condition.getComparator()) {
				case CHANGED:
					if (!isChanged(condition, history))
						return false;
					break;

				case NOT_CHANGED:
					if (isChanged(condition, history))
						return false;
					break;

				case CHANGED_TO:
					if (!isChangedTo(condition, history))
						return false;
					break;

				case NOT_CHANGED_TO:
					if (isChangedTo(condition, history))
						return false;
					break;

				case CHANGED_FROM:
					if (!isChangedFrom(condition, history))
						return false;
					break;

				case NOT_CHANGED_FROM:
					if (isChangedFrom(condition, history))
						return false;
					break;

				case COMMENT_ADDED:
					if (!this.isCommentAction(true, history))
						return false;
					break;

				case COMMENT_DELETED:
					if (!this.isCommentAction(false, history))
						return false;
					break;

				case COMMENT_ADDED_BY:
					if (!this.isCommentActionBy(true, condition, history))
						return false;
					break;

				case COMMENT_DELETED_BY:
					if (!this.isCommentActionBy(false, condition, history))
						return false;
					break;

				// Uses isCommentActionNotBy directly rather than negating isCommentActionBy, so a
				// comment addition is still required.
				case COMMENT_NOT_ADDED_BY:
					if (!this.isCommentActionNotBy(true, condition, history))
						return false;
					break;

				case COMMENT_NOT_DELETED_BY:
					if (!this.isCommentActionNotBy(false, condition, history))
						return false;
					break;

				case COMMENT_ADDED_AND_CONTAINS:
					if (!this.isCommentActionContaining(true, condition, history))
						return false;
					break;

				case COMMENT_DELETED_AND_CONTAINS:
					if (!this.isCommentActionContaining(false, condition, history))
						return false;
					break;

				// This is the plain negation of the contains test, so it also passes when the
				// history has no comment action or no item for the property.
				case COMMENT_ADDED_AND_DOES_NOT_CONTAIN:
					if (this.isCommentActionContaining(true, condition, history))
						return false;
					break;

				case COMMENT_DELETED_AND_DOES_NOT_CONTAIN:
					if (this.isCommentActionContaining(false, condition, history))
						return false;
					break;

				case COMMENT_ADDED_AND_BEGINS_WITH:
					if (!this.isCommentActionStartingWith(true, condition, history))
						return false;
					break;

				case COMMENT_DELETED_AND_BEGINS_WITH:
					if (!this.isCommentActionStartingWith(false, condition, history))
						return false;
					break;

				case COMMENT_ADDED_AND_ENDS_WITH:
					if (!this.isCommentActionEndingWith(true, condition, history))
						return false;
					break;

				case COMMENT_DELETED_AND_ENDS_WITH:
					if (!this.isCommentActionEndingWith(false, condition, history))
						return false;
					break;

				// Comparators on the ticket's own fields fall through here and are judged on the
				// ticket's current state by the condition.
				default:
					if (!condition.isTrue(ticket))
						return false;
					break;
				}
			}
		}
		return true;
	}

	/**
	 * OR matching: returns true at the first condition that holds. A null or empty array returns
	 * false, so an OR rule with no conditions never matches, unlike the AND form.
	 */
	private boolean matchesAnyCondition(RuleBase rule, Ticket ticket, TicketHistory history) {
		TicketRuleCondition[] conditions = rule.getTicketRuleConditions();
		if (conditions != null) {
			for (TicketRuleCondition condition : conditions) {
				switch (condition.getComparator()) {
				case CHANGED:
					if (isChanged(condition, history))
						return true;
					break;

				case NOT_CHANGED:
					if (!isChanged(condition, history))
						return true;
					break;

				case CHANGED_TO:
					if (isChangedTo(condition, history))
						return true;
					break;

				case NOT_CHANGED_TO:
					if (!isChangedTo(condition, history))
						return true;
					break;

				case CHANGED_FROM:
					if (isChangedFrom(condition, history))
						return true;
					break;

				case NOT_CHANGED_FROM:
					if (!isChangedFrom(condition, history))
						return true;
					break;

				case COMMENT_ADDED:
					if (isCommentAction(true, history))
						return true;
					break;

				case COMMENT_DELETED:
					if (isCommentAction(false, history))
						return true;
					break;

				case COMMENT_ADDED_BY:
					if (isCommentActionBy(true, condition, history))
						return true;
					break;

				case COMMENT_DELETED_BY:
					if (isCommentActionBy(false, condition, history))
						return true;
					break;

				case COMMENT_NOT_ADDED_BY:
					if (isCommentActionNotBy(true, condition, history))
						return true;
					break;

				case COMMENT_NOT_DELETED_BY:
					if (isCommentActionNotBy(false, condition, history))
						return true;
					break;

				case COMMENT_ADDED_AND_CONTAINS:
					if (isCommentActionContaining(true, condition, history))
						return true;
					break;

				case COMMENT_DELETED_AND_CONTAINS:
					if (isCommentActionContaining(false, condition, history))
						return true;
					break;

				// Negation of the contains test, so with no comment action in the history this
				// alone makes an OR rule match.
				case COMMENT_ADDED_AND_DOES_NOT_CONTAIN:
					if (!this.isCommentActionContaining(true, condition, history))
						return true;
					break;

				case COMMENT_DELETED_AND_DOES_NOT_CONTAIN:
					if (!this.isCommentActionContaining(false, condition, history))
						return true;
					break;

				case COMMENT_ADDED_AND_BEGINS_WITH:
					if (isCommentActionStartingWith(true, condition, history))
						return true;
					break;

				case COMMENT_DELETED_AND_BEGINS_WITH:
					if (isCommentActionStartingWith(false, condition, history))
						return true;
					break;

				case COMMENT_ADDED_AND_ENDS_WITH:
					if (isCommentActionEndingWith(true, condition, history))
						return true;
					break;

				case COMMENT_DELETED_AND_ENDS_WITH:
					if (isCommentActionEndingWith(false, condition, history))
						return true;
					break;

				default:
					if (condition.isTrue(ticket))
						return true;
					break;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only AND and OR lead to matching; any other criteria value gives false.
	 */
	private boolean matchesCriteria(RuleBase rule, Ticket ticket, TicketHistory history) {
		switch (rule.getCriteria()) {
		case AND:
			return matchesAllConditions(rule, ticket, history);
		case OR:
			return matchesAnyCondition(rule, ticket, history);
		}
		return false;
	}
	
	/**
	 * Holidays are checked first, and a date in any holiday is never work time, whatever the work
	 * hours say. Holidays and work time are loaded from CustomerDao on each call.
	 */
	public boolean isWorkTime(Date date) {
		List<Holiday> holidays = DaoManager.getInstance().getCustomerDao().getHolidays(this.getCustomerID());
		for (Holiday holiday : holidays) {
			if (CustomerDao.inHoliday(holiday, date)) {
				return false;
			}
		}
		return CustomerDao.inWorkTime(DaoManager.getInstance().getCustomerDao().getWorkTime(this.getCustomerID()), date);
	}

	/**
	 * SEND_EMAIL is queued to the worker pool and always returns false, even when a mail is
	 * queued, so callers' executed flags count only other actions. Every other action runs at once
	 * through perform and returns true. When the notification is limited to work time and it is
	 * outside work time now, nothing is queued.
	 */
	private boolean executeAction(TicketRuleAction action, Ticket ticket) {
		switch (action.getAction()) {
		case SEND_EMAIL:
			{
			// The ticket and notification are held in final locals so the Runnable below can use
			// them on the pool thread.
			final Ticket ticket1 = ticket;
			final EmailNotification value = (EmailNotification) action.getValue();
			if (value.isCheckInWorkTime() && !this.isWorkTime(new Date())) {
				_logger.info("Not in work time, do not send mail");
				return false;
			}
			TicketWorker.getInstance().executeInPool(new Runnable() {
				public void run() {
					// Read on the pool thread at send time; with no primary SMTP settings the mail
					// is dropped without a log entry.
					SMTPSettings settings = DaoManager.getInstance().getCustomerDao().getPrimarySMTP();
					if (settings == null)
						return;
					MailSender sender = new MailSender(settings);
					String to = null;
					String[] cc = null;
					User user = value.getTo();
					// Recipients: REQUESTER means the creator's primary email; ASSIGNEE means the
					// primary emails of all assigned techs; any other user means that user's
					// address.
					if (User.REQUESTER.equals(user)) {
						// Get primary email
							UserEmail email = ticket1.getCreator().getPrimaryEmail();
							if (email != null)
								to = email.getEmail();
						
					} else if (User.ASSIGNEE.equals(user)) {
						// Collect the assigned techs' emails
						HashSet<User> assignTechs = ticket1.getAssignTechs();
						if (assignTechs != null && assignTechs.size() > 0) {
							List<String> emails = new ArrayList<String>();
							for (User tech : assignTechs) {
								UserEmail email = tech.getPrimaryEmail();
								if (email != null){
									emails.add(email.getEmail());
								}
							}
							// cc gets every tech address, and to is the first one. With techs
							// whose addresses are a and b, cc is {a, b} and to is a; to is used
							// only for the empty check and the duplicate key.
							cc = emails.toArray(new String[] {});
							if (cc.length > 0)
								to = cc[0];
						}
					} else {
						User user1 = value.getTo();
						UserEmail email = user1.getPrimaryEmail();
						if (email != null){
							to = email.getEmail();
						}else{
							// When the user object in the action has no primary email, the user is
							// fetched by name through UserDao and that record's address is used.
							UserDao userDao = DaoManager.getInstance().getUserDao(getCustomerID());
							user1 = userDao.getUser(user1.getName());
							if (user1 != null){
								email = user1.getPrimaryEmail();
								if (email != null){
									to = email.getEmail();
								}
								
							}
						}
					}
					// With no address at all the mail is dropped.
					if (to == null || to.length() <= 0)
						return;
					
					try {
						
						// Replace template
						String subject = TicketDao.replaceTokens(value.getSubject(), ticket1, User.RULE);
						String content = TicketDao.replaceTokens(value.getContent(), ticket1, User.RULE);
						
						EmailObject email = new EmailObject(
								settings.getFrom(), 
								to,
								subject,
								content);
						
						// Check for duplicates
						if(!EmailDedupManager.emailExists(email)) {
							// Record it first so that it can be checked
							EmailDedupManager.addEmailObject(email);
						} else {
							_logger.info("Flooding prevention. Email not sent. To:" + to + "; Subject: " + value.getSubject());
							return;
						}
	 			 	
						// append validation URL if the user is not validated
						if(value.isAppendValidationUrlIfNoValidated() && !ticket1.getCreator().isValidated()) {
							content += "<br>" + EmailEngine.createValidateEmailContent(null, ticket1.getCreator(), false, true);
						}
	 			 		 			 	 			
						// For a requester or single user cc is still null, so the recipient array
						// becomes just the to address; it goes to sendMail as the first argument.
						if (cc == null){
							cc = new String[] {to};
						}
						 			 	 			            
						sender.sendMail(cc, null, 
								subject, 
								content,
								"text/html;charset=UTF-8",
								null, true);
					} catch (IOException e) {
						// A send failure is only logged; executeAction returned long before this
						// ran.
						_logger.error("error", e);
					}
				}
			});
			}
			break;

		default:
			action.perform(ticket);
			return true;
		}
		return false;
	}
	
	/*
	 * Returns true if any action other than sending mail was performed.
	 */
	public boolean execute(TicketRule rule, Ticket ticket, TicketHistory history) {
		// Placeholders are resolved before matching because the conditions compare against the
		// resolved users. All actions run in their stored order; one returning false does not stop
		// the rest.
		// The placeholders are put back after the match, so the same rule object can run on the
		// next ticket.
		Serializable[] values = this.getConditionValues(rule);
		this.resolveConditionUsers(rule, ticket);
		boolean matched = this.matchesCriteria(rule, ticket, history);
		this.restoreConditionValues(rule, values);
		
		// Stays false when the rule does not match or when only mail actions ran.
		boolean executed = false;
		
		if (matched) {
			for (TicketRuleAction action : rule.getTicketRuleActions()) {
				if (this.executeAction(action, ticket))
					executed = true;
			}
		}
		return executed;
	}
	
	/**
	 * Loads the enabled rules for this trigger, then appends the enabled CREATED_OR_UPDATED rules.
	 * Each part is sorted by descending priority, and the trigger's own rules always run first.
	 * Rules are read from the database on each call, and every rule runs even after one has acted.
	 */
	public boolean applyRules(Ticket ticket, TicketHistory history, TicketRule.Trigger trigger) {
		// tickets with mark 1 skip the rule engine
		if(ticket.getMarkAs() == Ticket.MARK_AS_NON_TICKET) {
			return false;
		}
		
		boolean executed = false;
		
		List<TicketRule> rules = this.getTicketRulesByStatus(true, trigger);
		rules.addAll(this.getTicketRulesByStatus(true, TicketRule.Trigger.CREATED_OR_UPDATED));
		for (TicketRule rule : rules) {
			if (this.execute(rule, ticket, history))
				executed = true;
		}
		return executed;
	}
	
	/**
	 * Runs one given rule with no history, so CHANGED-style and comment conditions fail while
	 * their NOT forms pass.
	 */
	public boolean applyRule(Ticket ticket, TicketRule rule) {
		// tickets with mark 1 skip the rule engine
		if(ticket.getMarkAs() == Ticket.MARK_AS_NON_TICKET) {
			return false;
		}

		boolean executed = false;
		
		if(this.execute(rule, ticket, null)){
			executed = true;
		}
		
		return executed;
	}
	
	/**
	 * Runs every enabled type 4 rule with no history; unlike applyRules and applyRule, it does not
	 * check the ticket's mark.
	 */
	public boolean applyMailParser(Ticket ticket) {
		boolean executed = false;
		
		List<TicketRule> rules = this.getMailParserRules(true);
		for (TicketRule rule : rules) {
			if (this.execute(rule, ticket, null))
				executed = true;
		}
		return executed;
	}
	
	/**
	 * Writes a rule at a fixed ID chosen by the caller. It checks whether the row exists, then
	 * updates or inserts it with type 2. Unlike addTicketRule, it does not set the ID on the
	 * object, so the XML keeps whatever ID the object already had. Returns the rule, or null on
	 * SQL failure.
	 */
	public TicketRule storeTicketRule(TicketRule rule, long ruleID) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			
			String sql = "select * from fm_ticket_rule where id_c=? and customer_id_c=?";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, ruleID);
			ps.setLong(2, this.getCustomerID());			
			rs = ps.executeQuery();
			if (rs.next()) {
				StringBuilder sb = new StringBuilder();
				sb.append("UPDATE fm_ticket_rule SET NAME_C=?, DESCRIPTION_C=?, RULE_C=?, ENABLED_C=?, trigger_c=?, type_c=?, priority_c=? WHERE ID_C=? and customer_id_c=?");
				// The lookup statement is closed before ps is reused, so finally has only the
				// write statement left to close.
				ps.close();
				ps = conn.prepareStatement(sb.toString());
				ps.setString(1, rule.getName());
				ps.setString(2, rule.getDescription());
				ps.setString(3, ObjectXMLConvertor.getInstance().toXML(rule));
				ps.setBoolean(4, rule.isEnabled());
				// Get trigger
				ps.setShort(5, rule.getTrigger().getValue());
				// Every rule stored here has type 2, whatever getType on the object returns.
				ps.setShort(6, (short) 2);
				ps.setShort(7, rule.getPriority());
				ps.setLong(8, ruleID);
				ps.setLong(9, this.getCustomerID());
				ps.executeUpdate();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT INTO fm_ticket_rule (ID_C, CUSTOMER_ID_C, NAME_C, DESCRIPTION_C, RULE_C, ENABLED_C, trigger_c, type_c, priority_c) ");
				sb.append("VALUES(?,?,?,?,?,?,?,?,?)");
		
				ps.close();
				ps = conn.prepareStatement(sb.toString());
				ps.setLong(1, ruleID);
				ps.setLong(2, this.getCustomerID());
				ps.setString(3, rule.getName());
				ps.setString(4, rule.getDescription());
				ps.setString(5, ObjectXMLConvertor.getInstance().toXML(rule));
				ps.setBoolean(6, rule.isEnabled());
				// Get trigger
				ps.setShort(7, rule.getTrigger().getValue());
				ps.setShort(8, (short) 2);
				ps.setShort(9, rule.getPriority());

				ps.executeUpdate();
			}
			return rule;

		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		
		return null;
	}

	/**
	 * Each slot that is not null gets a fixed name and AND criteria, then is stored at IDs 0 to 8,
	 * the same IDs getNotificationRules reads. A null slot is skipped, so its stored row stays as
	 * it is. Failures from storeTicketRule are ignored, and the method always returns null.
	 */
	public String storeNotificationRules(NotificationRules rules) {		
		// 0  - ruleReceived4EndUser
		// 1  - ruleReplied4EndUser
		// 2  - ruleResolved4EndUser
		// 3  - ruleClosed4EndUser
		// 4  - ruleAssigned4Tech
		// 5  - ruleReplied4Tech
		// 6  - ruleClosed4Tech
		// 7  - ruleReopened4Tech
		// 8  - ruleCreated4Tech
		
		TicketRule ticketRule;
		
		ticketRule = rules.getReceived4EndUser();
		if (ticketRule != null) {
			ticketRule.setName("notification_received4end");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 0);
		}
		
		ticketRule = rules.getReplied4EndUser();
		if (ticketRule != null) {
			ticketRule.setName("notification_replied4end");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 1);
		}
		
		ticketRule = rules.getResolved4EndUser();
		if (ticketRule != null) {
			ticketRule.setName("notification_resolved4end");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 2);
		}
		
		ticketRule = rules.getClosed4EndUser();
		if (ticketRule != null) {
			ticketRule.setName("notification_closed4end");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 3);
		}
		
		ticketRule = rules.getAssigned4Tech();
		if (ticketRule != null) {
			ticketRule.setName("notification_assigned4tech");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 4);
		}
		
		ticketRule = rules.getReplied4Tech();
		if (ticketRule != null) {
			ticketRule.setName("notification_replied4tech");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 5);
		}
		
		ticketRule = rules.getClosed4Tech();
		if (ticketRule != null) {
			ticketRule.setName("notification_closed4tech");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 6);
		}
		
		ticketRule = rules.getReopened4Tech();
		if (ticketRule != null) {
			ticketRule.setName("notification_reopened4tech");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 7);
		}
		
		ticketRule = rules.getCreated4Tech();
		if (ticketRule != null) {
			ticketRule.setName("notification_created4tech");
			ticketRule.setCriteria(RuleBase.Criteria.AND);
			this.storeTicketRule(ticketRule, 8);
		}
		
		return null;
	}
	
	/**
	 * Reads IDs 0 to 8 for this customer; a missing row or unreadable XML leaves that slot null.
	 */
	public NotificationRules getNotificationRules() {
		NotificationRules rules = new NotificationRules();
		
		// 0  - Received4EndUser
		// 1  - Replied4EndUser
		// 2  - Resolved4EndUser
		// 3  - Closed4EndUser
		// 4  - Assigned4Tech
		// 5  - Replied4Tech
		// 6  - Closed4Tech
		// 7  - Reopened4Tech
		// 8  - Created4Tech
		
		rules.setReceived4EndUser((TicketRule)getTicketRule(0));
		rules.setReplied4EndUser((TicketRule)getTicketRule(1));
		rules.setResolved4EndUser((TicketRule)getTicketRule(2));
		rules.setClosed4EndUser((TicketRule)getTicketRule(3));
		rules.setAssigned4Tech((TicketRule)getTicketRule(4));
		rules.setReplied4Tech((TicketRule)getTicketRule(5));
		rules.setClosed4Tech((TicketRule)getTicketRule(6));
		rules.setReopened4Tech((TicketRule)getTicketRule(7));
		rules.setCreated4Tech((TicketRule)getTicketRule(8));
		
		return rules;
	}
	
	/**
	 * getSLATickets uses its default page of 100, so one call deals with at most the first 100
	 * search hits, fewer after the timeout filter. A ticket is saved through editTicket, with
	 * User.RULE as editor, only when a non-mail timeout action ran.
	 */
	public void checkSLA(final SLARule rule) {
		List<Ticket> tickets = getSLATickets(rule);
		for (Ticket t : tickets) {
			// Reload the full ticket by its ID
			Ticket ticket = DaoManager.getInstance().getTicketDao(this.getCustomerID()).getTicket(t.getID(), null);
			if (applySLATimeouts(ticket, rule))
				DaoManager.getInstance().getTicketDao(this.getCustomerID()).editTicket(ticket, User.RULE, false);
		}
	}
	
	/**
	 * Reloads the rule by ID, so the stored version runs rather than the object passed in. It then
	 * loads every ticket with an unfiltered search, offset 0 and limit Integer.MAX_VALUE, reloads
	 * each by ID, applies the rule, and saves only the tickets where a non-mail action ran.
	 */
	public void run(TicketRule rule) {
		TicketRule newRule = (TicketRule)this.getTicketRule(rule.getID());
		List<Ticket> l = new ArrayList<Ticket>();
		SimplePagingConfig config = new SimplePagingConfig();
		config.setOffset(0);
		config.setLimit(Integer.MAX_VALUE);
		DaoManager.getInstance().getTicketDao(this.getCustomerID()).filterTickets(config, l, null);
		for (Ticket t : l) {
			Ticket ticket = DaoManager.getInstance().getTicketDao(this.getCustomerID()).getTicket(t.getID(), null);
			if (applyRule(ticket, newRule))
				DaoManager.getInstance().getTicketDao(this.getCustomerID()).editTicket(ticket, User.RULE, false);
		}
	}
	
	/*
	 * Returns true if any timeout action other than sending mail was performed.
	 */
	private boolean applySLATimeouts(Ticket ticket, SLARule slaRule) {
		// Follows the same snapshot, resolve, match and restore steps as execute, but with no
		// history and with the SLA placeholder resolution. The two timeouts are checked
		// separately, so a ticket past both runs both sets of actions in one pass.
		Serializable[] values = this.getConditionValues(slaRule);
		this.resolveSLAConditionUsers(slaRule, ticket);
		boolean matched = this.matchesCriteria(slaRule, ticket, null);
		this.restoreConditionValues(slaRule, values);
		
		boolean executed = false;
		
		if (matched) {
			if (this.isAssignTimeout(ticket, slaRule)) {
				TicketRuleAction[] actions = slaRule.getAssignTimeoutActions();
				if (actions != null) {
					for (TicketRuleAction action : actions) {
						if (this.executeAction(action, ticket))
							executed = true;
					}
				}
			}
			
			if (this.isResolveTimeout(ticket, slaRule)) {
				TicketRuleAction[] actions = slaRule.getResolveTimeoutActions();
				if (actions != null) {
					for (TicketRuleAction action : actions) {
						if (this.executeAction(action, ticket))
							executed = true;
					}
				}
			}
		}
		
		return executed;
	}
	
	/**
	 * True when the ticket is neither solved nor closed, has no assignees, and more minutes than
	 * the assign timeout have passed since it was created. In work-hour mode only work minutes
	 * count, as given by CustomerDao. Otherwise wall-clock minutes are used, truncated: 3,659,000
	 * ms gives 60, so a 60-minute timeout is passed only from minute 61.
	 */
	private boolean isAssignTimeout(Ticket ticket, SLARule slaRule) {
		return ticket.getStatus().getID() != TicketStatus.STATUS_SOLVED && ticket.getStatus().getID() != TicketStatus.STATUS_CLOSED
			&& ticket.getAssignees() == null 
			&& (slaRule.isDuringWorkHour()
					?DaoManager.getInstance().getCustomerDao().getTotalWorkMinutes(this.getCustomerID(), ticket.getCreateDate(), new Date()) > slaRule.getAssignTimeout().asMinutes()
					:(new Date().getTime() - ticket.getCreateDate().getTime()) / 60000 > slaRule.getAssignTimeout().asMinutes());
	}
	
	/**
	 * Same test as isAssignTimeout without the assignee check, so an unassigned ticket that is
	 * late enough passes both tests.
	 */
	private boolean isResolveTimeout(Ticket ticket, SLARule slaRule) {
		return ticket.getStatus().getID() != TicketStatus.STATUS_SOLVED && ticket.getStatus().getID() != TicketStatus.STATUS_CLOSED
			&& (slaRule.isDuringWorkHour()  
					? DaoManager.getInstance().getCustomerDao().getTotalWorkMinutes(this.getCustomerID(), ticket.getCreateDate(), new Date()) > slaRule.getResolveTimeout().asMinutes()
					:(new Date().getTime() - ticket.getCreateDate().getTime()) / 60000 > slaRule.getResolveTimeout().asMinutes());
	}
	
	/**
	 * Unlike resolveConditionUsers, ASSIGNEE is also replaced, by the ticket's assignees. Callers
	 * undo both replacements through restoreConditionValues.
	 */
	private void resolveSLAConditionUsers(SLARule rule, Ticket ticket) {
		// Resolve the conditions
		TicketRuleCondition[] conditions = rule.getTicketRuleConditions();
		if (conditions != null) {
			for (TicketRuleCondition condition : conditions) {
				Serializable object = condition.getValue();
				if (object instanceof User) {
					User user = (User)object;
					if (User.REQUESTER.equals(user)) {
						condition.setValue(ticket.getCreator());
					} else if (User.ASSIGNEE.equals(user)) {
						condition.setValue(ticket.getAssignees());
					}
				}
			}
		}
	}
	
	/**
	 * Copies references only, not the values themselves; restoring puts the same placeholder
	 * objects back. Returns null when the rule has no conditions.
	 */
	private Serializable[] getConditionValues(RuleBase rule) {
		TicketRuleCondition[] conditions = rule.getTicketRuleConditions();
		if (conditions == null)
			return null;
		Serializable[] values = new Serializable[conditions.length];
		for (int i = 0; i < conditions.length; i++)
			values[i] = conditions[i].getValue();
		return values;
	}

	/**
	 * Restores by index up to the shorter length, so the conditions array must keep its order
	 * between snapshot and restore.
	 */
	private void restoreConditionValues(RuleBase rule, Serializable[] values) {
		TicketRuleCondition[] conditions = rule.getTicketRuleConditions();
		if (conditions == null || values == null)
			return;
		for (int i = 0; i < conditions.length && i < values.length; i++)
			conditions[i].setValue(values[i]);
	}
	
	public List<Ticket> getSLATickets(SLARule slaRule) {
		return this.getSLATickets(slaRule, null);
	}
	
	/**
	 * Turns the rule's conditions and criteria into a TicketSearchCondition, so the ticket search
	 * does the condition matching. The conditions go in with their stored values, placeholder
	 * users included. Tickets past neither timeout are then removed. Paging applies to the search
	 * before that filter, so a page can hold fewer tickets than the limit. A null rule gives an
	 * empty list.
	 */
	public List<Ticket> getSLATickets(SLARule slaRule, SimplePagingConfig config) {
		List<Ticket> tickets = new ArrayList<Ticket>();

		if (slaRule == null)
			return tickets;
		
		TicketRuleCondition[] c = slaRule.getTicketRuleConditions();
		List<TicketRuleCondition> conditions = new ArrayList<TicketRuleCondition>();
		if (c != null) {
			conditions.addAll(Arrays.asList(c));
		}
		TicketSearchCondition ticketSearchCondition = new TicketSearchCondition();
		ticketSearchCondition.setCriteria(slaRule.getCriteria());
		ticketSearchCondition.setConditions(conditions);

		if (config == null) {
			config = new SimplePagingConfig();
			// Default page: the first 100 search hits.
			config.setLimit(100);
			config.setOffset(0);
		}
		DaoManager.getInstance().getTicketDao(this.getCustomerID()).searchTickets(config, tickets, ticketSearchCondition);
		// Removing through the iterator lets tickets be dropped from the list during the loop
		// without a ConcurrentModificationException.
		for (Iterator<Ticket> it = tickets.iterator(); it.hasNext(); ) {
			Ticket ticket = it.next();
			boolean assignTimeout = this.isAssignTimeout(ticket, slaRule);
			boolean resolveTimeout = this.isResolveTimeout(ticket, slaRule);
			if (!assignTimeout && !resolveTimeout) {
				it.remove();
			}
		}
		
		return tickets;		
	}
	
	/**
	 * Counts this customer's rules of one type. It returns -1 on SQL failure; a COUNT query always
	 * returns one row, so -1 and a real zero cannot be confused.
	 */
	public int getTicketRuleCount(short type) {
		String sql;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = this.getConnection();
			sql = "SELECT count(*) c FROM fm_ticket_rule WHERE type_c=? and customer_id_c=?";
			ps = conn.prepareStatement(sql);
			ps.setShort(1, type);
			ps.setLong(2, this.getCustomerID());		
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt("c");
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return -1;		
	}
}
