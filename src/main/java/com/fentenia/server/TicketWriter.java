/*
 * Writes tickets of one customer and the rows that hang off them: assignees, attachments, custom
 * property values, mail addresses, labels and problem links. It also runs bulk updates of status,
 * mark, read flag and assignees, and bulk deletes. addTicket and editTicket write the fm_ticket
 * row first and then call private save helpers in a fixed order. Apart from saveAssignees and
 * writeAssignees, which use the caller's connection, each helper opens its own connection and logs
 * its own errors. Public methods mostly log a SQLException and report failure as null or false
 * instead of throwing.
 */
package com.fentenia.server;

import com.common.client.data.SMTPSettings;
import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.fentenia.data.Attach;
import com.fentenia.data.CannedReplyTokens;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.Sent;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCustomProperty;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketsEditCondition;
import com.fentenia.data.User;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Each instance is bound to the customer id handed to the superclass; getCustomerID() supplies it
 * to the DAO lookups and to the customer_id_c filters used below.
 */
public class TicketWriter extends Dao4Customer implements CannedReplyTokens {

	static Log _logger = LogFactory.getLog(TicketWriter.class);

	public TicketWriter(long customerID) {
		super(customerID);
	}

	/**
	 * Create and add new ticket to database.
	 * 
	 * @param ticket
	 *            the ticket instance
	 */
	public Ticket addTicket(Ticket ticket) {
		// needCheck is false here, so a ticket that already carries a positive id is inserted with
		// that id without looking for an existing row.
		return addTicket(ticket, false);
	}

	/**
	 * Create and add new ticket to database.
	 * 
	 * @param ticket
	 *            the ticket instance
	 * @param needCheck
	 *            if true and a ticket with the same id already exists, that
	 *            ticket is edited instead of a new one being added
	 */
	public Ticket addTicket(Ticket ticket, boolean needCheck) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			// A missing type is looked up as type id 0. If the lookup finds nothing, the method
			// returns null before any connection is opened or row written.
			long typeId = (ticket.getType() == null ? 0 : ticket.getType().getID());
			TicketType tt = DaoManager.getInstance().getTicketDao(this.getCustomerID())
					.getTicketTyper().getTicketType(typeId);
			if (tt == null) {
				return null;
			} else
				ticket.setType(tt);
			// The ticket keeps a positive id it already has; only an id of zero or below is
			// replaced by nextID().
			conn = getConnection();
			// set id of the ticket
			if (ticket.getID() <= 0) {
				ticket.setID(nextID());
			} else if (needCheck) {
				// With needCheck set, an existing row with this id turns the call into editTicket
				// using the ticket's own last modifier. The return skips the insert, but the
				// finally block still runs.
				ps = conn
						.prepareStatement("select id_c from fm_ticket where id_c=?");
				ps.setLong(1, ticket.getID());
				ResultSet rs = ps.executeQuery();
				// if the ticket already exists and checking is needed then
				// edit the ticket and return
				if (rs.next())
					return editTicket(ticket, ticket.getLastModifiedBy());
				// The lookup statement is closed here because ps is reassigned to the insert
				// statement next.
				DBUtils.close(null, ps, rs);
			}
			// set the ticket create date
			if (ticket.getCreateDate() == null)
				ticket.setCreateDate(Calendar.getInstance().getTime());

			// The writer's customer id overwrites whatever customer id the ticket carried, so the
			// row and the assignee rows written later use the same value.
			ticket.setCustomerID(getCustomerID());
			ps = conn
					.prepareStatement("INSERT INTO fm_ticket (ID_C, USER_id_C, CUSTOMER_ID_C, SUBJECT_C, "
							+ "PRIORITY_C, STATUS_C, group_id_c, assignees_c, CATEGORY_ID_C, "
							+ "SUB_CATEGORY_ID_C, DESCRIPTION_C, MAIL_BOX_C, MARK_C, TYPE_C, "
							+ "DUE_DATE_C, CREATE_DATE_C, LAST_MODIFIED_DATE_C, last_modified_by_c, last_comment_by_c, msg_id_c) VALUES("
							+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// The twenty placeholders below follow the column list of the INSERT in order.
			ps.setLong(1, ticket.getID());
			ps.setLong(2, ticket.getCreator().getId());
			ps.setLong(3, ticket.getCustomerID());
			ps.setString(4, ticket.getSubject());
			ps.setShort(5, ticket.getPriority());
			// A ticket without a status is given a status with id 0, named "open" and flagged
			// default. It is stored on the ticket, so the caller sees it in the returned object.
			if (ticket.getStatus() == null) {
				TicketStatus open = new TicketStatus();
				open.setID((short) 0);
				open.setName("open");
				open.setCustomerID(getCustomerID());
				open.setDefault(true);
				ticket.setStatus(open);
			}
			ps.setLong(6, ticket.getStatus().getID());
			// -1 is written when there is no group; the category and sub-category columns below
			// use the same -1 for none.
			ps.setLong(7, ticket.getGroup() == null ? -1 : ticket.getGroup().getID());
			ps.setString(8, buildAssigneeString(ticket));
			ps.setLong(9, ticket.getCategory() == null ? -1 : ticket.getCategory().getID());
			ps.setLong(10, ticket.getSubCategory() == null ? -1 : ticket.getSubCategory()
							.getID());
			// The ticket is handed to TicketFile.createTicketFile before the insert, and
			// DESCRIPTION_C itself is written as an empty string. An IOException from the file
			// step lands in the catch, and the method returns null with no row inserted.
			TicketFile.createTicketFile(ticket);
			ps.setString(11, "");
			ps.setString(12, ticket.getMailBox());
			ps.setShort(13, ticket.getMarkAs());
			ps.setLong(14, ticket.getType().getID());
			ps.setTimestamp(15, ticket.getDueDate() == null ? null
					: new Timestamp(ticket.getDueDate().getTime()));
			// Both the create date and the last-modified date get the create date, so a new ticket
			// starts out unmodified.
			ps.setTimestamp(16, new Timestamp(ticket.getCreateDate().getTime()));
			ps.setTimestamp(17, new Timestamp(ticket.getCreateDate().getTime()));
			// Without an explicit last modifier or last commenter, the creator's id fills both
			// columns.
			ps.setLong(18, ticket.getLastModifiedBy() == null ? ticket.getCreator().getId()
					: ticket.getLastModifiedBy().getId());
			ps.setLong(19, ticket.getLastCommentBy() == null ? ticket.getCreator().getId()
					: ticket.getLastCommentBy().getId());
			ps.setString(20, ticket.getMessageId());
			ps.executeUpdate();

			// Assignees are written on this same connection. A SQLException there skips every
			// later step and makes the method return null, although the fm_ticket insert has
			// already been executed.
			saveAssignees(ticket, conn);

			// add ticket attachments
			addTicketAttach(ticket);

			// save custom properties
			saveCustomProperties(ticket);

			// save ticket mail addresses: from, to, cc
			saveTicketMails(ticket);

			// apply labels
			applyLabels(ticket);

			// save linked problem
			saveLinkedProblem(ticket);

			// send mail to email recipients and cc
			sendTicketMail(ticket);
		} catch (SQLException | IOException e) {
			// Any SQL or file error is logged with an empty message and reported to the caller
			// only as a null result.
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(conn, ps, null);
		}
		// The same instance is returned, now carrying its id, resolved type, status, create date
		// and customer id.
		return ticket;
	}

	/**
	 * Joins assignee names with ", " by formatting the array and stripping the brackets: names Ann
	 * and Bob give "[Ann, Bob]" and then "Ann, Bob". The set is a HashSet, so the name order is
	 * not fixed.
	 */
	private String buildAssigneeString(Ticket ticket) {
		String assignees = null;
		if (ticket.getAssignTechs() != null && ticket.getAssignTechs().size() > 0) {
			String[] techs = new String[ticket.getAssignTechs().size()];
			int i = 0;
			for (User tech : ticket.getAssignTechs()) {
				techs[i++] = tech.getName();
			}
			if (techs.length > 0) {
				assignees = Arrays.toString(techs);
				assignees = assignees.substring(1, assignees.length() - 1);
			}
		}
		// No assignees, or only blank text, give null. Longer text is cut by trimToLimit.
		return trimToLimit(assignees);
	}

	/**
	 * Edit a ticket.
	 * 
	 * @param ticket
	 *            the ticket to be edited
	 * @param lastModifiedBy
	 *            edit operator
	 */
	public Ticket editTicket(Ticket ticket, User lastModifiedBy) {

		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = getConnection();
			StringBuilder sqlSb = new StringBuilder();
			sqlSb.append("UPDATE fm_ticket SET SUBJECT_C=?, PRIORITY_C=?, STATUS_C=?, ");
			sqlSb.append("group_id_c=?, assignees_c=?, CATEGORY_ID_C=?, SUB_CATEGORY_ID_C=?, ");
			sqlSb.append("TYPE_C=?, DUE_DATE_C=?, CLOSE_DATE_C=?, mark_c=? ");

			// User.RULE is compared by identity. For that editor the last-modified date and
			// modifier columns are left out, so the statement has 12 placeholders instead of 14.
			if (lastModifiedBy != User.RULE)
				sqlSb.append(", LAST_MODIFIED_DATE_C=?, LAST_MODIFIED_BY_C=? ");
			sqlSb.append("WHERE ID_C=?");
			ps = conn.prepareStatement(sqlSb.toString());
			ps.setString(1, ticket.getSubject());
			ps.setShort(2, ticket.getPriority());
			// getStatus() must not be null here; unlike addTicket, no default status is filled in.
			ps.setLong(3, ticket.getStatus().getID());
			ps.setLong(4, ticket.getGroup() == null ? -1 : ticket.getGroup().getID());

			ps.setString(5, buildAssigneeString(ticket));
			ps.setLong(6, ticket.getCategory() == null ? -1 : ticket.getCategory().getID());
			ps.setLong(7, ticket.getSubCategory() == null ? -1 : ticket.getSubCategory()
							.getID());
			// A missing type is written as 0, the same id addTicket looks up for a ticket without
			// a type.
			ps.setLong(8, ticket.getType() == null ? 0 : ticket.getType().getID());
			ps.setTimestamp(9, ticket.getDueDate() == null ? null
					: new Timestamp(ticket.getDueDate().getTime()));

			// The in-memory last-modified date is set even for User.RULE, whose statement does not
			// write it. It also serves as the close date.
			ticket.setLastModifiedDate(Calendar.getInstance().getTime());

			// status 3 is closed: record the close date
			ps.setTimestamp(10, ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED ? new Timestamp(
					ticket.getLastModifiedDate().getTime()) : null);
			ps.setInt(11, ticket.getMarkAs());

			// These branches must mirror the SQL built above: ID_C is placeholder 14 when the
			// modifier columns are present and 12 when they are not.
			if (lastModifiedBy != User.RULE) {
				ps.setTimestamp(12, new Timestamp(ticket.getLastModifiedDate().getTime()));
				// without an operator the ticket creator is recorded as modifier
				ps.setLong(13, lastModifiedBy == null ? ticket.getCreator().getId()
						: lastModifiedBy.getId());
				ps.setLong(14, ticket.getID());
			} else {
				ps.setLong(12, ticket.getID());
			}
			// The update count is not checked. If no row has this id, nothing changes but the
			// helpers below still run. Unlike addTicket, mail addresses are not rewritten and no
			// mail is sent.
			ps.executeUpdate();

			// The stored assignees are replaced on this connection; a SQLException here skips the
			// remaining steps.
			saveAssignees(ticket, conn);

			// add ticket attachments
			addTicketAttach(ticket);

			// save custom properties
			saveCustomProperties(ticket);

			// update the dates
			DaoManager.getInstance().getTicketDao(getCustomerID())
					.updateTicketLastModifiedDate(ticket.getID(), conn);

			// save linked problem
			saveLinkedProblem(ticket);

			// apply label
			applyLabels(ticket);
		} catch (SQLException e) {
			// Errors are only logged, and the ticket is still returned, so a caller cannot tell a
			// failed edit from the return value.
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
		return ticket;
	}

	/**
	 * Record and send the mail of a newly created ticket.
	 * 
	 * @param ticket
	 */
	private void sendTicketMail(Ticket ticket) throws SQLException {
		// Only a saved ticket with a positive id that was not created from e-mail, has a sender
		// and has at least one To or Cc address gets a mail.
		if (ticket == null || ticket.getID() <= 0)
			return;

		// skip tickets that came from e-mail
		if (ticket.isFromEmail())
			return;
		if (ticket.getFrom() == null)
			return;
		boolean noTo = ticket.getRecipients() == null
				|| ticket.getRecipients().size() == 0;
		boolean noCc = ticket.getCcs() == null || ticket.getCcs().size() == 0;
		if (noTo && noCc)
			return;

		// Addresses are joined with commas: recipients a@x and b@y give "a@x,b@y"; an empty list
		// leaves "".
		String to = "";
		if (!noTo && ticket.getRecipients() != null)
			to = StringUtils.join(ticket.getRecipients(), ",");
		String cc = "";
		if (!noCc)
			cc = StringUtils.join(ticket.getCcs(), ",");
		// The sent-mail record, with type 1 and linked to the ticket id, is stored before the SMTP
		// lookup. A sender address with no matching SMTP settings therefore leaves a record even
		// though nothing is sent.
		Sent sent = new Sent();
		sent.setSubject(ticket.getSubject());
		sent.setType(1);
		sent.setFrom(ticket.getFrom());
		sent.setTo(to);
		sent.setCc(cc);
		sent.setLinkId(ticket.getID());
		sent.setUserId(ticket.getCreator().getId());
		// The returned Sent instance replaces the local one and is what the sending thread logs
		// against.
		sent = DaoManager.getInstance().getUserDao(getCustomerID()).addSentMail(sent);
		SMTPSettings smtp = DaoManager.getInstance().getEmailDao(getCustomerID())
				.getSMTPSettingFromEmailFrom(ticket.getFrom());
		if (smtp == null)
			return;
		// Final copies are needed because the anonymous thread below captures these values.
		final Ticket toServer = ticket;
		final Sent logSent = sent;
		final SMTPSettings toSMTP = smtp;
		// Sending runs on a new unmanaged thread, so addTicket returns without waiting. Failures
		// there are only logged and never reach the caller.
		new Thread(){
			public void run() {
				try {
					MailBoxMonitor.getInstance().sendEmailFromSystem(toSMTP, toServer, logSent, true);
				}catch(Exception e){
					_logger.error("send mail error from saving ticket", e);
				}
			}
		}.start();

	}

	/**
	 * add the custom properties into database if the ticket has some
	 * 
	 * @param ticket
	 */
	private void saveCustomProperties(Ticket ticket) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// Map keys are custom attribute ids and go into CUSTOM_ATTR_ID_C; values are the
			// per-ticket property objects.
			Map<Long, TicketCustomProperty> cpMap = ticket.getCustomProperties();
			if (cpMap != null && cpMap.size() > 0) {
				for (Map.Entry<Long, TicketCustomProperty> entry : cpMap.entrySet()) {
					TicketCustomProperty tcp = entry.getValue();
					Object value = tcp.getValue();
					// The value object is serialized to an XML string by ObjectXMLConvertor and
					// stored in VALUE_C.
					String valueStr = ObjectXMLConvertor.getInstance().toXML(value);
					// An id of -1 marks a property not yet stored: it gets a new id, and the id is
					// written back onto the object. A later save of the same object, for instance
					// from editTicket, then takes the UPDATE branch instead of inserting again.
					if (tcp.getID() == -1) {// to create a new one
						tcp.setID(this.nextID());
						ps = conn
								.prepareStatement("INSERT INTO fm_custom_property (ID_C, TICKET_ID_C, "
										+ "CUSTOM_ATTR_ID_C, VALUE_C) VALUES(?,?,?,?)");
						ps.setLong(1, tcp.getID());
						ps.setLong(2, ticket.getID());
						ps.setLong(3, entry.getKey());
						ps.setString(4, valueStr);
					} else { // it is editing
						ps = conn
								.prepareStatement("UPDATE fm_custom_property SET VALUE_C=? "
										+ "WHERE ID_C=?");
						ps.setString(1, valueStr);
						ps.setLong(2, tcp.getID());
					}
					// A statement is prepared and closed for every entry, because the SQL differs
					// between the insert and update branches.
					ps.executeUpdate();
					DBUtils.close(null, ps, null);
				}
			}
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Add ticket attachment information.
	 * 
	 * @param ticket
	 *            which ticket the attachment belongs to
	 */
	public void addTicketAttach(Ticket ticket) {
		// Attachment ids must already be set by the caller; this method assigns none.
		List<? extends Attach> ats = ticket.getAttaches();
		if (ats == null || ats.size() == 0)
			return;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// collect the attachments already stored for this ticket
			ps = conn.prepareStatement("select id_c from fm_ticket_attach where ticket_id_c=?");
			ps.setLong(1, ticket.getID());
			ResultSet rs = ps.executeQuery();
			List<Long> restored = new ArrayList<Long>();
			while (rs.next())
				restored.add(rs.getLong("id_c"));
			DBUtils.close(null, ps, rs);
			ps = conn
					.prepareStatement("insert into fm_ticket_attach(id_c, name_c, display_name_c, upload_date_c, ticket_id_c, type_c) "
							+ "values(?,?,?,?,?,?)");

			for (Attach a : ats) {
				// The Long list is searched with the attachment id boxed. An attachment is skipped
				// only when its id is already stored for this ticket.
				if (!restored.contains(a.getID())) {
					ps.setLong(1, a.getID());
					ps.setString(2, a.getName());
					// The display name is passed through DBUtils.cutLongString together with the
					// table and column names before it is written.
					ps.setString(3, DBUtils.cutLongString(a.getDisplayName(),
							"fm_ticket_attach", "display_name_c"));
					// The upload date is set to now on the Attach object itself, so the caller
					// sees the stored date.
					a.setUploadDate(Calendar.getInstance().getTime());
					ps.setTimestamp(4, new Timestamp(a.getUploadDate().getTime()));
					ps.setLong(5, ticket.getID());
					ps.setInt(6, a.getType());
					ps.addBatch();
				}
			}
			// The batch runs even when every attachment was already stored and nothing was added.
			ps.executeBatch();
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Apply labels to the specific ticket entity.
	 * 
	 * @param ticket
	 *            entity which has labels
	 */
	private void applyLabels(Ticket ticket) {
		List<? extends TicketLabel> labels = ticket.getLabels();
		if (labels == null || labels.size() == 0)
			return;
		// Each label is applied on its own; a failure is logged and the loop goes on with the next
		// label.
		for (TicketLabel label : labels) {
			try {
				DaoManager.getInstance().getLabelDao(this.getCustomerID())
						.applyLabel(label, ticket.getID());
			} catch (Exception e) {
				_logger.error("", e);
			}
		}
	}

	/**
	 * Save ticket emails: from, to, cc.
	 * 
	 * @param ticket
	 *            where these address will be saved.
	 */
	private void saveTicketMails(Ticket ticket) {
		List<String> ccs = ticket.getCcs();
		List<String> from = new ArrayList<String>();
		String fr = ticket.getFrom();
		// A null or blank sender is left out; only a non-blank sender is stored as a FROM row.
		if (fr != null && fr.trim().length() > 0)
			from.add(fr);
		List<String> tos = ticket.getRecipients();
		// Addresses are grouped by mail type id. Empty lists get no entry, so they add no rows.
		Map<Integer, List<String>> mailMap = new HashMap<Integer, List<String>>();
		if (ccs != null && ccs.size() > 0)
			mailMap.put(Ticket.MailType.CC.getID(), ccs);
		if (from.size() > 0)
			mailMap.put(Ticket.MailType.FROM.getID(), from);
		if (tos != null && tos.size() > 0)
			mailMap.put(Ticket.MailType.TO.getID(), tos);

		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// remove the addresses saved before for this ticket
			ps = conn.prepareStatement("DELETE FROM fm_ticket_mail WHERE TICKET_ID_C="
					+ ticket.getID());
			ps.executeUpdate();
			DBUtils.close(null, ps, null);

			ps = conn
					.prepareStatement("INSERT INTO fm_ticket_mail(ID_C, TICKET_ID_C, EMAIL_C, TYPE_C) VALUES(?,?,?,?)");
			for (Map.Entry<Integer, List<String>> entry : mailMap.entrySet()) {
				List<String> mails = entry.getValue();
				int type = entry.getKey();
				for (String mail : mails) {
					// Each address row gets its own id from nextID().
					ps.setLong(1, this.nextID());
					ps.setLong(2, ticket.getID());
					ps.setString(3, mail);
					ps.setInt(4, type);
					ps.addBatch();
				}
			}
			ps.executeBatch();
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	private void saveLinkedProblem(Ticket ticket) {
		// A linked problem id of zero or below does nothing, so an existing link is not removed by
		// clearing the id.
		if (ticket == null || ticket.getLinkedProblemID() <= 0)
			return;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// Deleting every link of the ticket before inserting leaves this ticket linked to
			// exactly one problem through this path.
			ps = conn.prepareStatement("DELETE FROM fm_problem_ticket WHERE TICKET_ID_C=?");
			ps.setLong(1, ticket.getID());
			ps.executeUpdate();
			DBUtils.close(null, ps, null);

			ps = conn
					.prepareStatement("INSERT INTO fm_problem_ticket (PROBLEM_ID_C, TICKET_ID_C) VALUES(?,?)");
			ps.setLong(1, ticket.getLinkedProblemID());
			ps.setLong(2, ticket.getID());
			ps.executeUpdate();
		} catch (Exception e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Delete the tickets from database.
	 * 
	 * @param ids
	 *            the ticket ids
	 */
	public boolean deleteTickets(List<Long> ids) {
		// A null or empty list is treated as success without touching the database.
		if (ids == null || ids.size() == 0)
			return true;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			StringBuilder sqlSb = new StringBuilder();

			// Attachments are read before the rows are deleted, while they can still be found,
			// keyed by ticket id for the file cleanup.
			Map<Long, List> ticketToAttaches = new HashMap<Long, List>();

			sqlSb.append("DELETE FROM fm_ticket WHERE ");
			int size = ids.size();
			for (int i = 0; i < size; i++) {
				try {
					long ticketID = ids.get(i);
					List ticketAttachs = DaoManager.getInstance()
							.getTicketDao(getCustomerID()).getTicketAttacher()
							.getAllTicketAttaches(ticketID, conn);
					if (ticketAttachs != null && ticketAttachs.size() > 0) {
						// remember the attachments so their files can be deleted
						ticketToAttaches.put(ticketID, ticketAttachs);
					}
				} catch (Exception e) {
					// A failed attachment lookup is logged, and that ticket is still deleted; only
					// its attachment list is missing from the file cleanup.
					_logger.error("get attaches error", e);
				}
				// Ids are joined with OR: ids 5 and 9 give "DELETE FROM fm_ticket WHERE ID_C=5 OR
				// ID_C=9".
				sqlSb.append("ID_C=" + ids.get(i));
				if (i < size - 1)
					sqlSb.append(" OR ");
			}
			ps = conn.prepareStatement(sqlSb.toString());
			ps.executeUpdate();
			// Files are removed only after the delete statement has succeeded, using the ids and
			// the attachment lists gathered above.
			TicketFile.deleteTicketFile(this.getCustomerID(), ids, ticketToAttaches);
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Delete one ticket
	 * 
	 * @param id
	 *            the ticket id
	 * @return true if success
	 */
	public boolean deleteTicket(long id) {
		// Wraps the single id in a list, so it follows the same path as a bulk delete.
		List<Long> list = new ArrayList<Long>();
		list.add(id);
		return deleteTickets(list);
	}

	/**
	 * Delete all tickets of one customer.
	 * 
	 * @param customerID
	 *            the customer id
	 * @return true if success
	 */
	public boolean deleteCustomerTickets(long customerID) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			// This uses DBUtils.getConnection and the customerID parameter, not the writer's own
			// customer id. Rows are deleted first, then ticket files and index files.
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("DELETE FROM fm_ticket WHERE CUSTOMER_ID_C=?");
			ps.setLong(1, customerID);
			ps.executeUpdate();
			TicketFile.deleteCustomerTicketFiles(customerID);
			TicketFile.deleteCustomerIndexFiles(customerID);
			_logger.info("All tickets have been deleted for customer " + customerID);
			return true;
		} catch (Exception e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Mark tickets as spam, and mark their creators too.
	 * 
	 * @param ids
	 *            the ticket id list
	 */
	public boolean reportSpams(List<Long> ids) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			StringBuilder sqlSb = new StringBuilder();
			// Mark 100 is the spam mark set by this method.
			sqlSb.append("update fm_ticket set mark_c=100");

			// The WHERE clause is built once and reused by both statements: ids 4 and 7 give "
			// where id_c=4 or id_c=7". The second statement becomes "update user_t set mark_c=1
			// where id_c in (select distinct user_id_c from fm_ticket  where id_c=4 or id_c=7)".
			StringBuilder sb = new StringBuilder();
			sb.append(" where ");
			// A null list throws NullPointerException. An empty list leaves a bare " where ",
			// which the database rejects; that SQLException is logged and false is returned.
			int size = ids.size();
			for (int i = 0; i < size; i++) {
				sb.append("id_c=").append(ids.get(i));
				if (i < size - 1)
					sb.append(" or ");
			}
			ps = conn.prepareStatement(sqlSb.append(sb).toString());
			int rev = ps.executeUpdate();
			DBUtils.close(null, ps, null);

			StringBuilder sbu = new StringBuilder();
			sbu.append("update user_t set mark_c=").append(1)
					.append(" where id_c in ");
			sbu.append("(select distinct user_id_c from fm_ticket ").append(sb).append(")");
			ps = conn.prepareStatement(sbu.toString());
			ps.executeUpdate();
			// True only when the number of updated tickets equals the list size, so duplicate or
			// unknown ids give false even though the users were still marked.
			return rev == size;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Every ticket gets the mark of the last ticket in the list, because the loop overwrites it:
	 * marks 100 then 0 give 0. Every ticket's creator must be non-null.
	 */
	public boolean updateMarks(List<Ticket> tickets) {
		int size = tickets.size();
		long[] ids = new long[size];
		long[] creators = new long[size];
		short mark = 0;
		for (int i = 0; i < size; i++) {
			ids[i] = tickets.get(i).getID();
			mark = tickets.get(i).getMarkAs();
			creators[i] = tickets.get(i).getCreator().getId();
		}
		return updateMarks(ids, creators, mark);
	}

	/**
	 * Mark tickets as specific mark such as spam and non spam, also set the
	 * given users as the tickets' creators and mark them
	 * 
	 * @param ids
	 *            the ticket id list
	 * @param userIDs
	 *            the creator id list
	 * @param mark
	 *            the target mark
	 */
	public boolean updateMarks(long[] ids, long[] userIDs, short mark) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			System.currentTimeMillis();
			conn = getConnection();
			// one statement sets the creator of every ticket
			StringBuilder updateString = new StringBuilder(
					"update fm_ticket set user_id_c = case id_c ");
			// An empty ids array leaves "case id_c  end" with no branch; the database rejects it
			// and the method returns false.
			for (int i = 0; i < ids.length; i++) {
				updateString.append(" when ").append(ids[i]).append(" then ")
						.append(userIDs[i]);
			}

			updateString.append(" end, mark_c = ").append(mark)
					.append(" where id_c in (");
			for (int i = 0; i < ids.length; i++) {
				updateString.append(ids[i]);
				if (i != ids.length - 1) {
					updateString.append(",");
				}
			}
			updateString.append(")");
			ps = conn.prepareStatement(updateString.toString());
			ps.executeUpdate();
			DBUtils.close(null, ps, null);

			StringBuilder sbu = new StringBuilder();
			// The users receive the same mark value as the tickets, unlike reportSpams, which sets
			// users to 1.
			sbu.append("update user_t set mark_c=").append(mark).append(" where id_c in (");
			for (int i = 0; i < userIDs.length; i++) {
				sbu.append(userIDs[i]);
				if (i != userIDs.length - 1) {
					sbu.append(",");
				}
			}
			sbu.append(")");
			ps = conn.prepareStatement(sbu.toString());
			ps.executeUpdate();

			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Collects this customer's tickets with the given mark and deletes them through deleteTickets.
	 * The result of that delete is ignored, so true means only that the query ran.
	 */
	public boolean empty(short mark) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn
					.prepareStatement("select id_c from fm_ticket where customer_id_c=? and mark_c=?");
			ps.setLong(1, getCustomerID());
			ps.setShort(2, mark);
			rs = ps.executeQuery();
			List<Long> ids = new ArrayList<Long>();
			while (rs.next())
				ids.add(rs.getLong("ID_C"));
			deleteTickets(ids);
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}

	public boolean clearExpiredTickets(short markType, int maxDate) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn
					.prepareStatement("select id_c from fm_ticket where customer_id_c=? and mark_c=? and create_date_c<?");
			ps.setLong(1, getCustomerID());
			ps.setShort(2, markType);
			// The cutoff is now minus maxDate days: maxDate 30 selects tickets created more than
			// 30 days ago. It is bound as a java.sql.Date.
			java.util.Date date = DateUtils.addDays(new java.util.Date(), -maxDate);
			ps.setDate(3, new java.sql.Date(date.getTime()));
			rs = ps.executeQuery();
			List<Long> ids = new ArrayList<Long>();
			while (rs.next())
				ids.add(rs.getLong("ID_C"));
			// As in empty, a failure inside deleteTickets does not change the returned true.
			deleteTickets(ids);
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}

	public boolean linkToProblem(Ticket ticket, User worker) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			StringBuffer sql = new StringBuffer();
			// The same problem-ticket pair is deleted before it is inserted, so repeated calls do
			// not duplicate it. Other problem links of the ticket are kept, unlike
			// saveLinkedProblem.
			sql.append("DELETE FROM fm_problem_ticket WHERE PROBLEM_ID_C=? AND TICKET_ID_C=?");
			ps = conn.prepareStatement(sql.toString());
			ps.setLong(1, ticket.getLinkedProblemID());
			ps.setLong(2, ticket.getID());
			ps.executeUpdate();
			// The first statement is closed here because ps is reassigned; the finally block
			// closes only the last one.
			ps.close();

			StringBuffer sql2 = new StringBuffer();
			sql2.append("INSERT INTO fm_problem_ticket (PROBLEM_ID_C, TICKET_ID_C) VALUES(?,?)");
			ps = conn.prepareStatement(sql2.toString());
			ps.setLong(1, ticket.getLinkedProblemID());
			ps.setLong(2, ticket.getID());
			ps.executeUpdate();
			// The modifier update runs on the same connection. worker must be non-null, and the
			// last-modified date column is not touched.
			updateLastModifiedBy(conn, ticket, worker);
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	private void updateLastModifiedBy(Connection conn, Ticket ticket, User worker)
			throws SQLException {
		PreparedStatement ps = conn
				.prepareStatement("update fm_ticket set last_modified_by_c=? where id_c=?");
		ps.setLong(1, worker.getId());
		ps.setLong(2, ticket.getID());
		ps.executeUpdate();
		ps.close();
	}

	public boolean detachProblem(Ticket ticket) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn
					.prepareStatement("DELETE FROM fm_problem_ticket WHERE PROBLEM_ID_C=? AND TICKET_ID_C=?");
			ps.setLong(1, ticket.getLinkedProblemID());
			ps.setLong(2, ticket.getID());
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Close resolved tickets (status 2) which were resolved longer ago than the
	 * configured number of hours (12 by default).
	 */
	public synchronized void closeSolvedTickets() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			PrefGlobal pg = DaoManager.getInstance().getPrefDao(getCustomerID())
					.getPrefCustomer();
			// A missing preference, or a value of zero or below, keeps the 12-hour default.
			// pg.getPrefGeneral() must be non-null whenever pg is.
			int minus = 12;
			if (pg != null && pg.getPrefGeneral().getTimeSkipCloseSolvedTickets() > 0)
				minus = pg.getPrefGeneral().getTimeSkipCloseSolvedTickets();
			conn = getConnection();

			StringBuilder sqlSb = new StringBuilder();
			// a sub query which finds the latest resolve of each ticket
			sqlSb.append("SELECT t.ID_C, FM.MD FROM fm_ticket t INNER JOIN (");
			sqlSb.append("SELECT h.TICKET_ID_C, MAX(h.DATE_C) AS MD FROM fm_ticket_history h ");
			sqlSb.append("WHERE h.ACT_C='update' AND h.PROPERTY_C=")
					.append(Ticket.Property.STATUS.getID());
			sqlSb.append(" AND h.STATUS_C=").append(2)
					.append(" GROUP BY h.TICKET_ID_C");
			sqlSb.append(") FM ON t.ID_C=FM.TICKET_ID_C ");
			sqlSb.append("WHERE t.STATUS_C=").append(2);
			sqlSb.append(" AND FM.MD<?");

			List<Long> ids = new ArrayList<Long>();
			ps = conn.prepareStatement(sqlSb.toString());
			Calendar c = Calendar.getInstance();
			// Calendar.HOUR is the 12-hour field, and lenient normalization turns the subtraction
			// into a shift of minus hours. At 3 PM (HOUR 3) with minus 12, HOUR becomes -9, which
			// normalizes to 3 AM the same day.
			c.set(Calendar.HOUR, c.get(Calendar.HOUR) - minus);
			java.util.Date date = c.getTime();
			ps.setTimestamp(1, new Timestamp(date.getTime()));

			rs = ps.executeQuery();
			while (rs.next())
				ids.add(rs.getLong("ID_C"));
			// Nothing to close returns at once; the finally block still releases the connection,
			// statement and result set.
			if (ids.size() == 0)
				return;
			ps.close();
			long[] array = new long[ids.size()];
			int s = ids.size();
			for (int i = 0; i < s; i++) {
				array[i] = ids.get(i);
			}
			// History rows for the automatic close are created and stored before the status update
			// runs, so they remain even if that update fails.
			List history = DaoManager.getInstance().getTicketDao(getCustomerID())
					.getTicketHistorier().createAutoCloseHistory(array);
			DaoManager
					.getInstance()
					.getTicketDao(getCustomerID())
					.getTicketHistorier()
					.addTicketHistories(history);
			StringBuilder sb = new StringBuilder();
			// Status 3 is closed, and the modifier becomes User.SYSTEM. The last-modified date is
			// not changed.
			sb.append("UPDATE fm_ticket SET STATUS_C=").append(3);
			sb.append(", last_modified_by_c=").append(User.SYSTEM.getId()).append(" ");
			sb.append(" WHERE ");

			int size = array.length;
			for (int i = 0; i < size; i++) {
				sb.append("ID_C=").append(array[i]);
				if (i < size - 1)
					sb.append(" OR ");
			}
			ps = conn.prepareStatement(sb.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}

	/**
	 * Unmark the tickets as spam
	 */
	public boolean unreportSpams(List<Long> ids) {
		// A null or empty list returns false here, whereas deleteTickets treats an empty list as
		// success.
		if (ids == null || ids.size() == 0)
			return false;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			// Sets the mark back to 0 for the listed tickets only; the creators' user marks are
			// left as reportSpams set them.
			sb.append("UPDATE fm_ticket SET MARK_C=0 WHERE ");
			int size = ids.size();
			for (int i = 0; i < size; i++) {
				sb.append("ID_C=").append(ids.get(i));
				if (i < size - 1)
					sb.append(" OR ");
			}
			ps = conn.prepareStatement(sb.toString());
			// True only when every id matched exactly one updated row.
			return ps.executeUpdate() == size;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Re open one ticket and set its status as open
	 * 
	 * @param ticketID
	 *            the ticket id
	 */
	public boolean reopenTicket(long ticketID) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			TicketStatus open = new TicketStatus();
			open.setID((short) 0);
			open.setName("open");
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			// Status 0 is the same id addTicket uses for its default "open" status. The result is
			// true even when no row has this id.
			sb.append("UPDATE fm_ticket SET STATUS_C=").append(0)
					.append(" WHERE ID_C=").append(ticketID);
			ps = conn.prepareStatement(sb.toString());
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Mark a ticket as resolved and set its status as resolved
	 * 
	 * @param ticketID
	 *            the ticket id
	 */
	public boolean resolveTicket(long ticketID) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			// No history row is written here. closeSolvedTickets selects tickets by their status-2
			// history entries, so it closes this ticket only if such an entry exists.
			sb.append("UPDATE fm_ticket SET STATUS_C=").append(2)
					.append(" WHERE ID_C=").append(ticketID);
			ps = conn.prepareStatement(sb.toString());
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Edit the tickets in batch
	 * 
	 * @param tickets
	 *            the ids of the tickets to be edited
	 * @param condition
	 *            update items
	 * @param op
	 *            the operator who is doing the action
	 */
	public boolean editTickets(long[] tickets, TicketsEditCondition condition, User op) {
		
		// Without the all-tickets flag, a null or empty id list succeeds without any work. An
		// empty condition is checked after that and gives false.
		if (!condition.isAllTickets()
				&& (tickets == null || tickets.length == 0))
			return true;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			if (condition.isEmpty())
				return false;
			conn = getConnection();

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE fm_ticket SET ");
			// Each field that is set adds "COLUMN=value, ". The trailing comma is absorbed because
			// the last-modified columns are always appended after it. Status 2 and priority 1 give
			// "UPDATE fm_ticket SET STATUS_C=2, PRIORITY_C=1, LAST_MODIFIED_DATE_C=?,
			// LAST_MODIFIED_BY_C=? where customer_id_c=...".
			if (condition.getType() != null)
				sb.append("TYPE_C=").append(condition.getType().getID()).append(", ");
			if (condition.getStatus() != null)
				sb.append("STATUS_C=").append(condition.getStatus().getID()).append(", ");
			// A priority of -1 leaves the priority column unchanged.
			if (condition.getPriority() != -1)
				sb.append("PRIORITY_C=").append(condition.getPriority()).append(", ");
			if (condition.getCategorySet() != null) {
				if (condition.getCategorySet().getTicketCategory() != null) {
					sb.append("CATEGORY_ID_C=")
							.append(condition.getCategorySet().getTicketCategory()
									.getID()).append(", ");
				}
				if (condition.getCategorySet().getTicketSubCategory() != null) {
					sb.append("SUB_CATEGORY_ID_C=")
							.append(condition.getCategorySet().getTicketSubCategory()
									.getID()).append(", ");
				}
			}
			if (condition.getGroup() != null) {
				sb.append("group_id_c=").append(condition.getGroup().getID())
						.append(", ");
			}
			// Assignees are written on this connection before the main update. With isFromUI
			// false, writeAssignees neither deletes old rows nor records history; with the
			// all-tickets flag, it writes nothing. getAssignTechs() must be non-null.
			if (!condition.isFromUI() && !condition.getAssignTechs().isEmpty()) {
				// not from the UI: the assignees are taken from the condition
				writeAssignees(conn, tickets, null, condition, op);
			}
			if (condition.getDueDate() != null) {
				sb.append("DUE_DATE_C=?, ");
			}
			sb.append("LAST_MODIFIED_DATE_C=?, LAST_MODIFIED_BY_C=? ");
			sb.append("where customer_id_c=").append(getCustomerID());

			// With the all-tickets flag, the update is limited only by this customer's id.
			if (!condition.isAllTickets()) {
				sb.append(" and (");
				int size = tickets.length;
				for (int i = 0; i < size; i++) {
					sb.append("ID_C=").append(tickets[i]);
					if (i < size - 1) {
						sb.append(" OR ");
					}
				}
				sb.append(")");
			}
			// other roles than 0 and 1 cannot edit closed tickets
			if (op.getRole() != 1
					&& op.getRole() != 0)
				sb.append(" and status_c<>").append(3);
			ps = conn.prepareStatement(sb.toString());
			// Placeholder numbers depend on whether a due date was appended: without it, the date
			// is parameter 1 and the operator id is parameter 2.
			int index = 1;

			if (condition.getDueDate() != null)
				ps.setTimestamp(index++, new Timestamp(condition.getDueDate().getTime()));
			ps.setTimestamp(index++, new Timestamp(Calendar.getInstance().getTime()
					.getTime()));
			ps.setLong(index, op.getId());
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Update the assignees of tickets
	 * */
	public boolean updateTicketsAssignees(long[] ticketIDs,
			List<User> assignedTechs, User lastModifiedBy) {
		Connection conn = null;
		try {
			conn = getConnection();
			// A condition flagged as from the UI and not for all tickets makes writeAssignees
			// delete the old rows, record history and then insert the given techs.
			TicketsEditCondition tec = new TicketsEditCondition();
			tec.setFromUI(true);
			tec.setAllTickets(false);
			writeAssignees(conn, ticketIDs, assignedTechs, tec,
					lastModifiedBy);
		} catch (Exception e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, null, null);
		}
		return true;
	}

	/**
	 * Null or blank input gives null. Text over 124 characters is cut to its first 124 and "..."
	 * is added, so 130 characters become 127.
	 */
	private static String trimToLimit(String str) {
		if (str == null)
			return null;
		if (str.trim().length() == 0)
			return null;
		if (str.length() > 124) {// cut the string
			str = str.substring(0, 124) + "...";
		}
		return str;
	}

	/**
	 * Write the assignees of the tickets into fm_ticket_assignee and the
	 * assignee names into the tickets.
	 * 
	 * @param conn
	 * @param ticketIDs
	 * @param assignedTechs
	 *            the assignees, or null to take them from the condition
	 * @param tec
	 * @param lastModifiedBy
	 * @throws SQLException
	 */
	private void writeAssignees(Connection conn, long[] ticketIDs,
			List<User> assignedTechs, TicketsEditCondition tec,
			User lastModifiedBy) throws SQLException {
		StringBuilder sb = new StringBuilder();
		// firstly, delete all assigned users info
		if (tec.isFromUI()) {
			sb.append("delete from fm_ticket_assignee");
			if (!tec.isAllTickets()) {
				// record the history for assign change
				List assHis = DaoManager.getInstance()
						.getTicketDao(getCustomerID()).getTicketHistorier()
						.createAssignHistory(ticketIDs, assignedTechs, lastModifiedBy);
				DaoManager.getInstance().getTicketDao(getCustomerID()).getTicketHistorier()
						.addTicketHistories(assHis);

				sb.append(" where ");
				int length = ticketIDs.length;
				for (int i = 0; i < length; i++) {
					sb.append("ticket_id_c=").append(ticketIDs[i]);
					if (i < length - 1)
						sb.append(" OR ");
				}
			} else {
				// For all tickets, the assignee rows of every ticket of this customer are removed,
				// and no history is recorded.
				sb.append(" where ticket_id_c in (select id_c from fm_ticket where customer_id_c=")
						.append(getCustomerID()).append(")");
			}
			PreparedStatement psd = conn.prepareStatement(sb.toString());
			psd.executeUpdate();
			psd.close();
		}

		// A null list means the assignees come from the condition, which must then hold a non-null
		// list.
		if (assignedTechs == null)
			assignedTechs = tec.getAssignTechs();
		int size = assignedTechs.size();
		// Names are joined with a bare comma, "Ann,Bob", unlike buildAssigneeString's ", ". An
		// empty list gives "", which trimToLimit turns into null for assignees_c.
		String assignee = "";
		if (size > 0) {
			boolean first = true;
			for (User u : assignedTechs) {
				if (first) {
					assignee += u.getName();
					first = false;
				} else {
					assignee += "," + u.getName();
				}
			}
		}
		String assigneeshort = trimToLimit(assignee);
		// With the all-tickets flag, nothing is inserted and assignees_c is not updated, so a UI
		// call for all tickets only clears the assignee rows.
		if (!tec.isAllTickets()) {
			PreparedStatement addpa = conn
					.prepareStatement("insert into fm_ticket_assignee (ticket_id_c, user_id_c, customer_id_c) values(?, ?,?)");
			PreparedStatement updatePs = conn
					.prepareStatement("update fm_ticket set assignees_c=? where id_c=?");
			for (long ticketID : ticketIDs) {
				updatePs.setString(1, assigneeshort);
				updatePs.setLong(2, ticketID);
				updatePs.addBatch();

				if (size > 0) {
					for (User u : assignedTechs) {
						addpa.setLong(1, ticketID);
						addpa.setLong(2, u.getId());
						// The customer id comes from lastModifiedBy, so it must be non-null
						// whenever there are assignees.
						addpa.setLong(3, lastModifiedBy.getCustomerID());
						addpa.addBatch();
					}
				}
			}
			// The insert batch runs only when rows were added; the assignees_c updates always run,
			// one per ticket.
			if (size > 0) {
				addpa.executeBatch();
			}
			updatePs.executeBatch();
			addpa.close();
			updatePs.close();
		}
	}

	/**
	 * Replace the stored assignees of a ticket with its current ones.
	 * 
	 * @param ticket
	 * @param conn
	 * @throws SQLException
	 */
	private void saveAssignees(Ticket ticket, Connection conn) throws SQLException {
		// Every stored assignee of the ticket is removed first on the caller's connection. An
		// empty or null set then leaves the ticket with no assignees.
		PreparedStatement d = conn
				.prepareStatement("delete from fm_ticket_assignee where ticket_id_c=?");
		d.setLong(1, ticket.getID());
		d.executeUpdate();
		d.close();
		HashSet<User> assignedTechs = ticket.getAssignTechs();
		if (assignedTechs == null || assignedTechs.size() == 0) {
			return;
		}
		PreparedStatement ps = conn
				.prepareStatement("insert into fm_ticket_assignee (ticket_id_c, user_id_c, customer_id_c) values(?, ?, ?)");
		for (User user : assignedTechs) {
			ps.setLong(1, ticket.getID());
			ps.setLong(2, user.getId());
			// The customer id is taken from the ticket; addTicket sets it to the writer's id
			// before this runs.
			ps.setLong(3, ticket.getCustomerID());
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Set the tickets of a folder as read or unread
	 * 
	 * @param path
	 *            the folder label
	 * @param isRead
	 *            set the tickets is read or unread
	 * @param user
	 *            the user who calls the method
	 * @return true if success
	 */
	public boolean markFolderAsRead(TicketLabel path, boolean isRead, User user) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			// is_new_c becomes 0 when marking read and 1 when marking unread.
			sb.append("update fm_ticket set is_new_c=? where customer_id_c=?");
			// An id of -1, or any id not listed below, updates every ticket of the customer. Ids
			// -2 and -3 filter on type_c 0 and 1. Id -4 matches assign_to_c equal to the user's
			// id, -5 matches assign_to_c of zero or below, and -6 matches the user as creator.
			// user is read only for -4 and -6.
			if (path.getID() != -1) {
				if (path.getID() == -2) {
					sb.append(" and type_c=").append(0);
				} else if (path.getID() == -3) {
					sb.append(" and type_c=").append(1);
				} else if (path.getID() == -4) {
					sb.append(" and assign_to_c=").append(user.getId());
				} else if (path.getID() == -5) {
					sb.append(" and assign_to_c<=0");
				} else if (path.getID() == -6) {
					sb.append(" and user_id_c=").append(user.getId());
				}
			}
			ps = conn.prepareStatement(sb.toString());
			ps.setInt(1, isRead ? 0 : 1);
			ps.setLong(2, getCustomerID());
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} catch (NamingException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Marks a ticket of this customer hot, or unread again
	 */
	public boolean markTicket(long id, boolean hot) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtils.getConnection();
			// The boolean picks the column name, hot_c or is_new_c, so only those two can be put
			// into the SQL. True only when exactly one row of this customer matched.
			ps = conn.prepareStatement("update fm_ticket set " + (hot ? "hot_c" : "is_new_c") + "=1 where id_c=? and customer_id_c=?");
			ps.setLong(1, id);
			ps.setLong(2, getCustomerID());
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} catch (NamingException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	public boolean emptyFolder(TicketLabel label) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DBUtils.getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("select id_c from fm_ticket where customer_id_c=?");
			// Id -10 selects mark 100 and -11 selects mark 101. Any other label adds no filter, so
			// every ticket of the customer is selected and then deleted.
			if (label.getID() == -10) {
				sb.append(" and mark_c=").append(100);
			} else if (label.getID() == -11) {
				sb.append(" and mark_c=").append(101);
			}
			ps = conn.prepareStatement(sb.toString());
			ps.setLong(1, getCustomerID());
			rs = ps.executeQuery();
			List<Long> list = new ArrayList<Long>();
			while (rs.next())
				list.add(rs.getLong("id_c"));
			// The result of deleteTickets is ignored; true means only that the query ran.
			deleteTickets(list);
			return true;
		} catch (SQLException e) {
			_logger.error("", e);
			return false;
		} catch (NamingException e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}

	/**
	 * Sets any status value by id with no customer filter and no history. Errors are only logged,
	 * since nothing is returned.
	 */
	public void changeTicketStatus(long ticketID, short newStatus) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn
					.prepareStatement("update fm_ticket set status_c=? where id_c=?");
			ps.setInt(1, newStatus);
			ps.setLong(2, ticketID);
			ps.executeUpdate();
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, null);
		}

	}
}
