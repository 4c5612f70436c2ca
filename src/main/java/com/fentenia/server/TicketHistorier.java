/*
 * Builds change-history records for one customer's tickets, stores them, and reads them back. The
 * create methods take either an old and new ticket, a single event (a comment, an assignment, a
 * status change, a link to a problem) or a bulk-edit condition, and return unsaved TicketHistory
 * objects, each holding TicketHistoryItem entries with old and new values. addTicketHistories then
 * gives each history an ID, a date and a summary property, batch-inserts the rows into
 * fm_ticket_history, and hands the whole list to TicketFile. The getTicketHistory methods read
 * from TicketFile, not from the table. The customer ID held by the Dao4Customer base scopes every
 * insert, query and DAO lookup.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketHistory;
import com.fentenia.data.TicketHistoryItem;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketsEditCondition;
import com.fentenia.data.User;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Each instance works for the single customer ID given to its constructor, and all lookups go
 * through that customer's ticket DAO.
 */
public class TicketHistorier extends Dao4Customer {
	static Log _logger = LogFactory.getLog(TicketHistorier.class);

	public TicketHistorier(long customerID) {
		super(customerID);
	}

	/**
	 * add ticket history list
	 * 
	 * @param historyList
	 */
	public List<TicketHistory> addTicketHistories(List<TicketHistory> historyList) {
		// A null or empty list is returned as it is, without opening a connection.
		if (historyList == null || historyList.size() == 0) {
			return historyList;
		}
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO fm_ticket_history (ID_C, TICKET_ID_C, customer_id_c, STATUS_C, ACT_C, WHO_C, property_c, DATE_C) VALUES(?,?,?,?,?,?,?,?)");
			ps = con.prepareStatement(sb.toString());
			for (TicketHistory history : historyList) {
				// The ID is written into the caller's own history object, so the returned list
				// holds the same objects with IDs filled in. Histories that are skipped further
				// down still use up an ID.
				history.setId(nextID());
				ps.setLong(1, history.getId());
				ps.setLong(2, history.getTicketId());
				ps.setLong(3, getCustomerID());
				ps.setLong(4, history.getStatus());
				ps.setString(5, history.getAction().getName());
				ps.setString(6, history.getOperator().getName());
				// A missing date is set to the current time on the caller's object. This is how
				// histories built without a date, such as comment updates and auto-close entries,
				// get their timestamp.
				if (history.getDate() == null) {
					history.setDate(Calendar.getInstance().getTime());
				}
				// Parameter 7 is set after the item loop because the property it stores comes from
				// the items.
				ps.setTimestamp(8, new Timestamp(history.getDate().getTime()));
				// process histry items; histories without items are not stored
				List histItems = history.getHistoryItems();
				if (histItems == null || histItems.size() <= 0) continue;
				Iterator iter = histItems.iterator();
				while (iter.hasNext()) {
					TicketHistoryItem historyItem = (TicketHistoryItem) iter.next();
					// Items are not inserted into this table; they carry the history ID into the
					// TicketFile write below.
					historyItem.setHistoryId(history.getId());
					// When a history has both an ASSIGNED_TO and a STATUS item, the one later in
					// the list wins. If neither is present, the history keeps any property it
					// already had, such as the ASSIGNED_TO set by createAssignHistory.
					if (historyItem.getProperty() == Ticket.Property.ASSIGNED_TO
							|| historyItem.getProperty() == Ticket.Property.STATUS) {
						// store assignee and status id
						history.setProperty(historyItem.getProperty());
					}
				}
				// -1 is stored when no property was set, for example a history whose only items
				// are subject or comment changes.
				short pType = history.getProperty() == null ? -1 : history.getProperty().getID();
				ps.setShort(7, pType);
				ps.addBatch();
			}
			// The whole batch runs as one call. If it throws, the file write is skipped and the
			// method returns null.
			ps.executeBatch();
			// The file receives the full input list, including histories that had no items and
			// were left out of the insert.
			TicketFile.createHistoriesFile(getCustomerID(), historyList);
			return historyList;
		} catch (SQLException e) {
			// Any failure is logged and ends in the null return below, so callers must treat null
			// as "nothing stored".
			_logger.error("SQL Error in addTicketHistories. " + e.getMessage());
		} catch (Exception e) {
			_logger.error("error in addTicketHistories", e);
		} finally {
			DBUtils.close(con, ps, null);
		}
		return null;
	}

	/**
	 * add a single ticket history
	 * 
	 * @param history
	 * @return
	 */
	public TicketHistory addTicketHistory(TicketHistory history) {
		// Wraps the single history in a list so it takes the same ID, date and batch path.
		List histories = new ArrayList();
		histories.add(history);
		List result = addTicketHistories(histories);
		// A successful store returns the one-element input list, so this yields the same history
		// object; a failed store gives null.
		if (result != null && result.size() == 1) {
			return (TicketHistory) result.get(0);
		}
		return null;
	}

	/**
	 * create ticket history entity when adding a new ticket
	 * 
	 * @param ticket
	 * @param user
	 * @return
	 */
	public TicketHistory createTicketHistory(Ticket ticket, User user) {
		// The old ticket is null here, which is fine because the CREATE branch never reads it.
		return createTicketHistory(null, ticket, user, TicketHistory.Action.CREATE);
	}

	/**
	 * Status ID 0 is used when the new ticket has no status. For CREATE, the date becomes the
	 * ticket's creation date and the operator is replaced by the ticket's creator, so the user
	 * argument is overridden. UPDATE, SYSTEM and RULE diff the two tickets. Any other action
	 * returns a history with no items set. Items are attached only when at least one exists, and a
	 * history without items is skipped by the insert in addTicketHistories.
	 */
	public TicketHistory createTicketHistory(Ticket oldTicket, Ticket newTicket, User user, TicketHistory.Action action) {
		TicketHistory history = new TicketHistory();
		history.setTicketId(newTicket.getID());
		short statusID = 0;
		if (newTicket.getStatus() != null) {
			statusID = newTicket.getStatus().getID();
		}
		history.setStatus(statusID);
		history.setAction(action);
		history.setOperator(user);
		List items = null;
		switch (action) {
		case CREATE:
			history.setDate(newTicket.getCreateDate());
			items = buildCreationItems(newTicket);
			history.setOperator(newTicket.getCreator());
			if (items.size() > 0) {
				history.setHistoryItems(items);
			}
			break;
		case UPDATE:
		case SYSTEM:
		case RULE:
			items = buildChangeItems(oldTicket, newTicket);
			if (items.size() > 0) {
				history.setHistoryItems(items);
			}
			break;
		default:
			break;
		}
		return history;
	}

	/**
	 * ticket creation
	 * 
	 * @param ticket
	 * @return
	 */
	private List<TicketHistoryItem> buildCreationItems(Ticket ticket) {
		// Lists the initial values of a new ticket. The type is reloaded by ID, with 0 used when
		// the ticket has none. If no type is found, the list comes back empty and the ticket gets
		// no creation items at all.
		List items = new ArrayList();
		// ticket type
		long typeID = ticket.getType() == null ? 0 : ticket.getType().getID();
		TicketType ticketType = DaoManager.getInstance().getTicketDao(getCustomerID()).getTicketTyper()
				.getTicketType(typeID);
		if (ticketType == null) {
			return items;
		}
		// Replaces the ticket's type with the loaded instance, a side effect on the caller's
		// ticket that the isDefault and getName calls below depend on.
		ticket.setType(ticketType);
		// status item
		TicketHistoryItem item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.STATUS);
		// The status is always recorded as "open", whatever status the ticket actually holds.
		item.setNewValue("open");
		items.add(item);
		// priority item
		item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.PRIORITY);
		item.setNewValue(ticket.getPriority() + "");
		items.add(item);
		// request type
		item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.REQUEST_TYPE);
		// A default type is recorded by its ID as a string and any other type by its name.
		// buildChangeItems and createEditTicketsHistory follow the same split for the old value.
		String typeNewValue = ticket.getType().isDefault() ? ticket.getType().getID() + ""
				: ticket.getType().getName();
		item.setNewValue(typeNewValue);
		items.add(item);
		// subject
		item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.SUBJECT);
		String subject = ticket.getSubject();
		item.setNewValue(subject);
		items.add(item);
		// description
		item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.DESCRIPTION);
		item.setNewValue(ticket.getDescription());
		items.add(item);
		// due date
		if (ticket.getDueDate() != null) {
			item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.DUE_DATE);
			// The due date is stored through its toString form, not as a date object.
			item.setNewValue(ticket.getDueDate() + "");
			items.add(item);
		}

		if (ticket.getCategory() != null) {
			item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.CATEGORY);
			item.setNewValue(ticket.getCategory().getCategory());
			items.add(item);

			// A subcategory is recorded only under a category that is present.
			if (ticket.getSubCategory() != null) {
				item = new TicketHistoryItem();
				item.setProperty(Ticket.Property.SUB_CATEGORY);
				item.setNewValue(ticket.getSubCategory().getCategory());
				items.add(item);
			}
		}

		if (ticket.getLinkedProblemID() > 0) {
			// The problem's subject is stored, not its ID. If the lookup finds nothing, no item is
			// added.
			Ticket problem = DaoManager.getInstance().getTicketDao(getCustomerID())
					.getTicketSummary(ticket.getLinkedProblemID());
			if (problem != null) {
				item = new TicketHistoryItem();
				item.setProperty(Ticket.Property.LINKED_PROBLEM);
				item.setNewValue(problem.getSubject());
				items.add(item);
			}
		}

		if (ticket.getGroup() != null) {
			item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.GROUP);
			item.setNewValue(ticket.getGroup().getName());
			items.add(item);
		}

		if (ticket.getAssignees() != null) {
			item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.ASSIGNED_TO);
			item.setNewValue(ticket.getAssignees());
			items.add(item);
		}

		if (ticket.getCcs() != null && ticket.getCcs().size() > 0) {
			item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.CC);
			// Several CC addresses become one comma-separated value, for example two addresses a
			// and b give "a,b".
			item.setNewValue(StringUtils.join(ticket.getCcs(), ","));
			items.add(item);
		}

		if (ticket.getRecipients() != null && ticket.getRecipients().size() > 0) {
			item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.TO);
			if (ticket.getRecipients() != null) {
				item.setNewValue(StringUtils.join(ticket.getRecipients(), ","));
			}
			items.add(item);
		}

		if (ticket.getFrom() != null) {
			item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.FROM);
			item.setNewValue(ticket.getFrom());
			items.add(item);
		}

		return items;
	}

	/**
	 * ticket modification
	 * 
	 * @param oldTicket
	 * @param newTicket
	 * @return
	 */
	private List buildChangeItems(Ticket oldTicket, Ticket newTicket) {
		// Compares eleven properties in a fixed order and adds one item per property that differs.
		// The subject and status are compared with equals on the old ticket, so both must be
		// non-null there. Absent categories, subcategories, groups and due dates become -1 and
		// absent assignees become "-", so a value appearing or disappearing counts as a change.
		List items = new ArrayList();
		// check if any property has been changed in the ticket
		// 1. subject
		if (!oldTicket.getSubject().equals(newTicket.getSubject())) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.SUBJECT);
			item.setOldValue(oldTicket.getSubject());
			item.setNewValue(newTicket.getSubject());
			items.add(item);
		}

		// 2. type
		if (oldTicket.getType() != null && newTicket.getType() != null
				&& oldTicket.getType().getID() != newTicket.getType().getID()) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.REQUEST_TYPE);
			// The old value is the type ID for a default type and the type object otherwise, while
			// the new value is always the name.
			Serializable oldValue = oldTicket.getType().isDefault() ? oldTicket.getType().getID() : oldTicket.getType();
			item.setOldValue(oldValue);
			item.setNewValue(newTicket.getType().getName());
			items.add(item);
		}
		// 3. status
		if (!oldTicket.getStatus().equals(newTicket.getStatus())) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.STATUS);
			item.setOldValue(oldTicket.getStatus());
			item.setNewValue(newTicket.getStatus());
			items.add(item);
		}
		// 4. priority
		if (oldTicket.getPriority() != newTicket.getPriority()) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.PRIORITY);
			item.setOldValue(oldTicket.getPriority());
			item.setNewValue(newTicket.getPriority());
			items.add(item);
		}
		// 5. description
		String oldDesc = com.common.utils.StringUtils.stripHtmlTags(oldTicket.getDescription()).trim();
		String newDesc = com.common.utils.StringUtils.stripHtmlTags(newTicket.getDescription()).trim();
		if (!oldDesc.equals(newDesc)) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.DESCRIPTION);
			item.setOldValue(oldTicket.getDescription());
			item.setNewValue(newTicket.getDescription());
			items.add(item);
		}
		// 6. category
		long oldCategoryID = oldTicket.getCategory() == null ? -1 : oldTicket.getCategory().getID();
		long newCategoryID = newTicket.getCategory() == null ? -1 : newTicket.getCategory().getID();
		if (oldCategoryID != newCategoryID) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.CATEGORY);
			if (oldTicket.getCategory() != null) {
				item.setOldValue(oldTicket.getCategory());
			}
			if (newTicket.getCategory() != null) {
				item.setNewValue(newTicket.getCategory());
			}
			items.add(item);
		}
		// 7. sub category
		long oldSubCategoryID = oldTicket.getSubCategory() == null ? -1 : oldTicket.getSubCategory().getID();
		long newSubCategoryID = newTicket.getSubCategory() == null ? -1 : newTicket.getSubCategory().getID();
		if (oldSubCategoryID != newSubCategoryID) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.SUB_CATEGORY);
			if (oldTicket.getSubCategory() != null) {
				item.setOldValue(oldTicket.getSubCategory());
			}
			if (newTicket.getSubCategory() != null) {
				item.setNewValue(newTicket.getSubCategory());
			}
			items.add(item);
		}
		// 8. linked problem
		long oldProblemID = oldTicket.getLinkedProblemID();
		long newProblemID = newTicket.getLinkedProblemID();
		// Only the IDs decide whether a change happened. Each side is then turned into the
		// problem's subject, which stays null when its ID is 0 or less or the lookup returns
		// nothing.
		if (oldProblemID != newProblemID) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.LINKED_PROBLEM);
			String oldProblemString = null;
			String newProblemString = null;
			if (oldProblemID > 0) {
				Ticket problem = DaoManager.getInstance().getTicketDao(getCustomerID()).getTicketSummary(oldProblemID);
				if (problem != null) {
					oldProblemString = problem.getSubject();
				}
			}
			if (newProblemID > 0) {
				Ticket problem = DaoManager.getInstance().getTicketDao(getCustomerID()).getTicketSummary(newProblemID);
				if (problem != null) {
					newProblemString = problem.getSubject();
				}
			}
			item.setOldValue(oldProblemString);
			item.setNewValue(newProblemString);
			items.add(item);
		}
		// 9. group
		long oldGroupID = oldTicket.getGroup() == null ? -1 : oldTicket.getGroup().getID();
		long newGroupID = newTicket.getGroup() == null ? -1 : newTicket.getGroup().getID();
		if (oldGroupID != newGroupID) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.GROUP);
			if (oldTicket.getGroup() != null) {
				item.setOldValue(oldTicket.getGroup());
			}
			if (newTicket.getGroup() != null) {
				item.setNewValue(newTicket.getGroup());
			}
			items.add(item);
		}
		// 10. assignee
		String oldAssignee = oldTicket.getAssignees() == null ? "-" : oldTicket.getAssignees();
		String newAssignee = newTicket.getAssignees() == null ? "-" : newTicket.getAssignees();
		if (!oldAssignee.equals(newAssignee)) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.ASSIGNED_TO);
			if (oldTicket.getAssignees() != null) {
				item.setOldValue(oldTicket.getAssignees());
			}
			if (newTicket.getAssignees() != null) {
				item.setNewValue(newTicket.getAssignees());
			}
			items.add(item);
		}
		// 11. due date
		long oldDueDate = oldTicket.getDueDate() == null ? -1 : oldTicket.getDueDate().getTime();
		long newDueDate = newTicket.getDueDate() == null ? -1 : newTicket.getDueDate().getTime();
		if (oldDueDate != newDueDate) {
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.DUE_DATE);
			if (oldTicket.getDueDate() != null) {
				item.setOldValue(oldTicket.getDueDate());
			}
			if (newTicket.getDueDate() != null) {
				item.setNewValue(newTicket.getDueDate());
			}
			items.add(item);
		}

		return items;
	}

	/**
	 * create ticket history entity when new comment is added
	 * 
	 * @param comment
	 * @return
	 */
	public TicketHistory createAddCommentHistory(TicketComment comment, User operator) {
		// The ticket is loaded as the operator to read its current status and to resolve tokens in
		// the comment text.
		TicketHistory history = new TicketHistory();
		history.setAction(TicketHistory.Action.ADD_COMMENT);
		Ticket ticket = DaoManager.getInstance().getTicketDao(getCustomerID()).getTicket(comment.getTicketID(), operator);
		history.setStatus(ticket.getStatus().getID());
		history.setTicketId(comment.getTicketID());
		history.setOperator(operator);
		// The comment's date becomes the history date, so addTicketHistories keeps it instead of
		// using the current time.
		history.setDate(comment.getDate());
		List items = new ArrayList();
		history.setHistoryItems(items);
		TicketHistoryItem item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.COMMENT);
		try {
			String content = comment.getContent();
			// The resolved text is written back into the caller's comment object. If replacement
			// throws, the error is logged and the original text is kept.
			content = TicketDao.replaceTokens(content, ticket, operator);
			comment.setContent(content);
		} catch (Exception e) {
			_logger.error("", e);
		}
		item.setNewValue(comment.getContent());
		items.add(item);
		return history;
	}

	/**
	 * create ticket assign todo history entity by who and at when
	 * 
	 * @param ticketIds
	 * @param assignees
	 * @param operator
	 * @return
	 */
	public List<TicketHistory> createAssignHistory(long[] ticketIds, List<User> assignees, User operator) {
		// create assignment history
		// get ticket number and assignee names
		Map assignment = new HashMap(); // <ticketID, assignees>
		// Both maps are keyed by boxed ticket ID. statuses is filled only on a ticket's first row,
		// since every row of that ticket carries the same status.
		Map statuses = new HashMap(); // <ticketID, status>
		List historyList = new ArrayList();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// 1. get current assignees
			con = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			// The left joins give one row per assignee, or one row with null user columns for an
			// unassigned ticket. Because of this, every ticket of this customer that exists gets
			// an entry in assignment.
			sb.append("select u.id_c, u.name_c, t.id_c as ticket_id_c, t.status_c from fm_ticket t ");
			sb.append("left join fm_ticket_assignee tas on tas.ticket_id_c=t.id_c ");
			sb.append("left join user_t u on u.id_c=tas.user_id_c ");
			sb.append("where t.customer_id_c=").append(getCustomerID()).append(" and (");
			boolean first = true;
			for (long ticketID : ticketIds) {
				if (first) {
					sb.append("t.id_c=").append(ticketID);
					first = false;
				} else {
					sb.append(" or t.id_c=").append(ticketID);
				}
			}
			sb.append(")");
			ps = con.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				long ticketID = rs.getLong("ticket_id_c");
				List<User> users = (List) assignment.get(ticketID);
				if (users == null) {
					users = new ArrayList();
					assignment.put(ticketID, users);
					statuses.put(ticketID, rs.getLong("status_c"));
				}
				// a ticket with no assignee gives one row without a user
				if (rs.getObject("id_c") == null)
					continue;
				User user = new User();
				user.setId(rs.getLong("id_c"));
				user.setName(rs.getString("name_c"));
				users.add(user);
			}
			// 2. create history for each ticket
			Date date = Calendar.getInstance().getTime();
			int assigneeCount = 0;
			if (assignees != null) {
				assigneeCount += assignees.size();
			}
			for (long ticketID : ticketIds) {
				// check if assignees have been changed or not
				List<User> users = (List<User>) assignment.get(ticketID);
				// Only tickets of another customer, or that don't exist, have no list.
				if (users != null) {
					boolean areDiff = false;
					int oldSize = users.size();
					// The comparison depends on position, so it relies on row order matching the
					// order of the assignees list and on User.equals. The same names in a
					// different order count as a change. assignees.get is reached only when
					// assigneeCount equals a nonzero oldSize.
					if (oldSize == assigneeCount) {
						for (int i = 0; i < oldSize; i++) {
							if (!users.get(i).equals(assignees.get(i))) {
								areDiff = true;
								break;
							}
						}
					} else {
						areDiff = true;
					}
					if (!areDiff) {
						continue;
					}
					TicketHistory history = new TicketHistory();
					history.setAction(TicketHistory.Action.UPDATE);
					history.setProperty(Ticket.Property.ASSIGNED_TO);
					// The map holds the Long read by rs.getLong, so it is unboxed here.
					history.setStatus(((Long) statuses.get(ticketID)).longValue());
					history.setTicketId(ticketID);
					history.setOperator(operator);
					history.setDate(date);
					List historyItemList = new ArrayList();
					TicketHistoryItem item = new TicketHistoryItem();
					item.setProperty(Ticket.Property.ASSIGNED_TO);
					// The old and new values are comma-joined names, for example users x and y
					// give "x,y". A null assignees list is recorded as "-".
					item.setOldValue(joinUserNames(users));
					item.setNewValue(joinUserNames(assignees));
					historyItemList.add(item);
					history.setHistoryItems(historyItemList);
					historyList.add(history);
				}
			}
		} catch (SQLException e) {
			// On an error the list built so far is returned, which may be partial or empty. An
			// empty list also means no ticket's assignees changed.
			_logger.error("", e);
		} catch (NamingException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(con, ps, rs);
		}

		return historyList;
	}

	/**
	 * A null list gives "-" and an empty list gives an empty string. Names are joined with commas
	 * and no spaces.
	 */
	private String joinUserNames(List<User> users) {
		if (users == null) {
			return "-";
		}
		boolean first = true;
		String names = "";
		for (User user : users) {
			if (first) {
				first = false;
			} else {
				names += ",";
			}
			names += user.getName();
		}
		return names;
	}

	/**
	 * create ticket history entity when comment is updated
	 * 
	 * @param comment
	 * @return
	 */
	public TicketHistory createUpdateCommentHistory(TicketComment comment, User operator) {
		// Built like createAddCommentHistory, but no date is set, so addTicketHistories stamps the
		// current time when storing it.
		TicketHistory history;
		history = new TicketHistory();
		history.setAction(TicketHistory.Action.UPDATE_COMMENT);
		Ticket ticket = DaoManager.getInstance().getTicketDao(getCustomerID()).getTicket(comment.getTicketID(), operator);
		history.setStatus(ticket.getStatus().getID());
		history.setTicketId(comment.getTicketID());
		history.setOperator(operator);
		List items = new ArrayList();
		history.setHistoryItems(items);
		TicketHistoryItem item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.COMMENT);
		try {
			String content = comment.getContent();
			content = TicketDao.replaceTokens(content, ticket, operator);
			comment.setContent(content);
		} catch (Exception e) {
			_logger.error("", e);
		}
		item.setNewValue(comment.getContent());
		items.add(item);
		return history;
	}

	/**
	 * create ticket history entity when comment is removed.
	 * 
	 * @param comment
	 * @return
	 */
	public TicketHistory createDeleteCommentHistory(TicketComment comment, User operator) {
		// Only the ID of the passed comment is used. The content and ticket ID come from the
		// stored comment, which is read before it is removed.
		long customerID = getCustomerID();
		TicketComment oldComment = DaoManager.getInstance().getTicketDao(customerID).getTicketComment(comment.getID());
		Ticket ticket = DaoManager.getInstance().getTicketDao(customerID).getTicketSummary(oldComment.getTicketID());
		TicketHistory history = new TicketHistory();
		history.setTicketId(oldComment.getTicketID());
		history.setOperator(operator);
		history.setStatus(ticket.getStatus().getID());
		history.setAction(TicketHistory.Action.DEL_COMMENT);
		List items = new ArrayList();
		history.setHistoryItems(items);
		TicketHistoryItem item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.COMMENT);
		// The text is trimmed, stripped of tags and cut to 100 characters plus "...". For example,
		// 150 characters become 103. It is kept only as the old value, with no new value.
		String commentString = com.common.utils.StringUtils.stripHtmlTags(oldComment.getContent().trim());
		if (commentString.length() > 100) {
			commentString = commentString.substring(0, 100) + "...";
		}
		item.setOldValue(commentString);
		items.add(item);
		return history;
	}

	/**
	 * Makes one SYSTEM history per ticket ID, with status 3 and operator User.SYSTEM. No date is
	 * set, so it is stamped when stored.
	 */
	public List<TicketHistory> createAutoCloseHistory(long[] ids) {
		List histories = new ArrayList();
		for (long id : ids) {
			TicketHistory th = new TicketHistory();
			th.setStatus((short) 3);
			th.setOperator(User.SYSTEM);
			th.setAction(TicketHistory.Action.SYSTEM);
			th.setTicketId(id);
			histories.add(th);
			List items = new ArrayList();
			th.setHistoryItems(items);
			TicketHistoryItem item = new TicketHistoryItem();
			item.setProperty(Ticket.Property.STATUS);
			// Every ticket records the same change, from status ID 2 named "solved" to ID 3 named
			// "closed", whatever its current status. Fresh status objects are built for each
			// ticket.
			TicketStatus ts = new TicketStatus();
			ts.setID((short) 2);
			ts.setName("solved");
			ts.setCustomerID(getCustomerID());
			TicketStatus cs = new TicketStatus();
			cs.setID((short) 3);
			cs.setName("closed");
			cs.setCustomerID(getCustomerID());
			item.setOldValue(ts);
			item.setNewValue(cs);
			items.add(item);
		}
		return histories;
	}

	/**
	 * The history's status is the new status, while the item's old value is the status the ticket
	 * holds now. The ticket itself is not changed.
	 */
	public TicketHistory createStatusHistory(Ticket ticket, TicketStatus status, User operator) {
		TicketHistory history = new TicketHistory();
		history.setTicketId(ticket.getID());
		history.setStatus(status.getID());
		history.setAction(TicketHistory.Action.UPDATE);
		history.setOperator(operator);
		List items = new ArrayList();
		history.setHistoryItems(items);
		TicketHistoryItem item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.STATUS);
		item.setOldValue(ticket.getStatus());
		item.setNewValue(status);
		items.add(item);
		return history;
	}

	public TicketHistory createResolveTicketHistory(Ticket ticket, User operator) {
		// Unlike in createAutoCloseHistory, no customer ID is set on this status object.
		TicketStatus status = new TicketStatus();
		status.setID((short) 2);
		status.setName("solved");
		return createStatusHistory(ticket, status, operator);
	}

	/**
	 * The problem ID is taken from the ticket. Null is returned when no problem summary is found.
	 * isNew decides whether the problem's subject is recorded as the new value, for a link, or as
	 * the old value, for an unlink.
	 */
	public TicketHistory createLinkToProblemHistory(Ticket ticket, User operator, boolean isNew) {
		long problemID = ticket.getLinkedProblemID();
		Ticket problem = DaoManager.getInstance().getTicketDao(getCustomerID()).getTicketSummary(problemID);
		if (problem == null) {
			return null;
		}
		TicketHistory history = new TicketHistory();
		history.setTicketId(ticket.getID());
		history.setStatus(ticket.getStatus().getID());
		history.setAction(TicketHistory.Action.UPDATE);
		history.setOperator(operator);
		List items = new ArrayList();
		history.setHistoryItems(items);
		TicketHistoryItem item = new TicketHistoryItem();
		item.setProperty(Ticket.Property.LINKED_PROBLEM);
		if (isNew) {
			item.setNewValue(problem.getSubject());
		} else {
			item.setOldValue(problem.getSubject());
		}
		items.add(item);
		return history;
	}

	/**
	 * Compares each ticket with a bulk-edit condition and maps its ID to one UPDATE history. Every
	 * ticket that is processed without an exception gets an entry, even one with no items.
	 */
	public Map<Long, TicketHistory> createEditTicketsHistory(List<Ticket> tickets, TicketsEditCondition condition, User operator) {
		Map<Long, TicketHistory> tickHist = new HashMap<Long, TicketHistory>();
		for (Ticket t : tickets) {
			try {
				List items = new ArrayList();
				String assignee = t.getAssignees() == null ? "-" : t.getAssignees();
				// group
				if (condition.getAction(TicketRuleAction.Action.SET_GROUP) != null) {
					TicketHistoryItem item = new TicketHistoryItem();
					item.setProperty(Ticket.Property.GROUP);
					if (t.getGroup() != null) {
						item.setOldValue(t.getGroup());
					}
					item.setNewValue(condition.getAction(TicketRuleAction.Action.SET_GROUP).getValue());
					items.add(item);
				}
				// assignee
				if (condition.getAction(TicketRuleAction.Action.ASSIGN_TO) != null) {
					User ow = (User) condition.getAction(TicketRuleAction.Action.ASSIGN_TO).getValue();
					// The current assignee string is compared with the single new user's name. A
					// ticket with no assignee compares as "-".
					if (!assignee.equals(ow.getName())) {
						TicketHistoryItem item = new TicketHistoryItem();
						item.setProperty(Ticket.Property.ASSIGNED_TO);
						if (t.getAssignees() != null) {
							item.setOldValue(t.getAssignees());
						}
						item.setNewValue(ow);
						items.add(item);
					}
				}
				// priority
				if (condition.getPriority() != -1 && condition.getPriority() != t.getPriority()) {
					TicketHistoryItem item = new TicketHistoryItem();
					item.setProperty(Ticket.Property.PRIORITY);
					item.setOldValue(t.getPriority());
					item.setNewValue(condition.getPriority());
					items.add(item);
				}
				// status
				if (condition.getStatus() != null && condition.getStatus().getID() != t.getStatus().getID()) {
					TicketHistoryItem item = new TicketHistoryItem();
					item.setProperty(Ticket.Property.STATUS);
					item.setOldValue(t.getStatus());
					item.setNewValue(condition.getStatus());
					items.add(item);
				}
				// type
				if (condition.getType() != null && condition.getType().getID() != t.getType().getID()) {
					TicketHistoryItem item = new TicketHistoryItem();
					item.setProperty(Ticket.Property.REQUEST_TYPE);
					Serializable oldType = t.getType().isDefault() ? t.getType().getID() : t.getType();
					item.setOldValue(oldType);
					item.setNewValue(condition.getType().getName());
					items.add(item);
				}
				// category
				String categoryName = t.getCategory() == null ? "-" : t.getCategory().getCategory();
				if (condition.getCategorySet() != null) {
					TicketCategory category = condition.getCategorySet().getTicketCategory();
					if (category != null && !categoryName.equals(category.getCategory())) {
						TicketHistoryItem item = new TicketHistoryItem();
						item.setProperty(Ticket.Property.CATEGORY);
						if (t.getCategory() != null) {
							item.setOldValue(t.getCategory());
						}
						item.setNewValue(category);
						items.add(item);
					}
				}
				// sub category
				String subCategoryName = t.getSubCategory() == null ? "-" : t.getSubCategory().getCategory();
				if (condition.getCategorySet() != null) {
					TicketSubCategory subCategory = condition.getCategorySet().getTicketSubCategory();
					if (subCategory != null && !subCategoryName.equals(subCategory.getCategory())) {
						TicketHistoryItem item = new TicketHistoryItem();
						item.setProperty(Ticket.Property.SUB_CATEGORY);
						if (t.getSubCategory() != null) {
							item.setOldValue(t.getSubCategory());
						}
						item.setNewValue(subCategory);
						items.add(item);
					}
				}
				// due date
				String oldDateString = t.getDueDate() == null ? "-" : (t.getDueDate() + "");
				if (condition.getDueDate() != null) {
					// The ticket's due date is compared through its own toString, and the
					// condition's through a Timestamp's string form.
					String newDateString = new Timestamp(condition.getDueDate().getTime()) + "";
					if (!oldDateString.equals(newDateString)) {
						TicketHistoryItem item = new TicketHistoryItem();
						item.setProperty(Ticket.Property.DUE_DATE);
						if (t.getDueDate() != null) {
							item.setOldValue(t.getDueDate());
						}
						item.setNewValue(condition.getDueDate());
						items.add(item);
					}
				}
				TicketHistory history = new TicketHistory();
				history.setHistoryItems(items);
				history.setTicketId(t.getID());
				// When the edit changes the status, the history is filed under the new status,
				// otherwise under the ticket's current one.
				history.setStatus(condition.getStatus() == null ? t.getStatus().getID() : condition.getStatus().getID());
				history.setAction(TicketHistory.Action.UPDATE);
				history.setOperator(operator);
				tickHist.put(t.getID(), history);
			} catch (Exception e) {
				// A failure on one ticket is logged and that ticket is left out of the map, while
				// the rest are still processed.
				_logger.error("", e);
			}
		}
		return tickHist;
	}

	public ArrayList<TicketHistory> getTicketHistory(Ticket t) {
		// Histories are read from TicketFile, the same store addTicketHistories writes to, not
		// from the fm_ticket_history table.
		return TicketFile.getTicketHistories(getCustomerID(), t.getID());
	}

	public List<TicketHistory> getTicketHistory(long id) {
		return TicketFile.getTicketHistories(getCustomerID(), id);
	}

	/**
	 * The argument is matched against each property's getID in the order below, and the first
	 * match is returned. Null is returned when nothing matches.
	 */
	public static Ticket.Property getTicketProperty(int ordinal) {
		if (Ticket.Property.SUBJECT.getID() == ordinal) {
			return Ticket.Property.SUBJECT;
		} else if (Ticket.Property.DESCRIPTION.getID() == ordinal) {
			return Ticket.Property.DESCRIPTION;
		} else if (Ticket.Property.STATUS.getID() == ordinal) {
			return Ticket.Property.STATUS;
		} else if (Ticket.Property.PRIORITY.getID() == ordinal) {
			return Ticket.Property.PRIORITY;
		} else if (Ticket.Property.DUE_DATE.getID() == ordinal) {
			return Ticket.Property.DUE_DATE;
		} else if (Ticket.Property.CREATOR.getID() == ordinal) {
			return Ticket.Property.CREATOR;
		} else if (Ticket.Property.CATEGORY.getID() == ordinal) {
			return Ticket.Property.CATEGORY;
		} else if (Ticket.Property.SUB_CATEGORY.getID() == ordinal) {
			return Ticket.Property.SUB_CATEGORY;
		} else if (Ticket.Property.REQUEST_TYPE.getID() == ordinal) {
			return Ticket.Property.REQUEST_TYPE;
		} else if (Ticket.Property.GROUP.getID() == ordinal) {
			return Ticket.Property.GROUP;
		} else if (Ticket.Property.ASSIGNED_TO.getID() == ordinal) {
			return Ticket.Property.ASSIGNED_TO;
		} else if (Ticket.Property.CC.getID() == ordinal) {
			return Ticket.Property.CC;
		} else if (Ticket.Property.FROM.getID() == ordinal) {
			return Ticket.Property.FROM;
		} else if (Ticket.Property.TO.getID() == ordinal) {
			return Ticket.Property.TO;
		} else if (Ticket.Property.COMMENT.getID() == ordinal) {
			return Ticket.Property.COMMENT;
		} else if (Ticket.Property.LINKED_PROBLEM.getID() == ordinal) {
			return Ticket.Property.LINKED_PROBLEM;
		} else {
			return null;
		}
	}
}
