/*
 * Reads and deletes attachment rows. Both SELECT prefixes end in "AND ", so each caller appends
 * one condition, and every query binds the customer ID as parameter 1 and the looked-up ID as
 * parameter 2. query opens and closes its own connection and passes the rows to read, which builds
 * TicketAttach or CommentAttach objects. The ticket flag given to read must match the prefix,
 * because TYPE_C and TICKET_ID_C exist only in the ticket query and COMMENT_ID_C only in the
 * comment one. Deletes also check the customer through a subquery, so an attachment of another
 * customer is left untouched.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.fentenia.data.Attach;
import com.fentenia.data.CommentAttach;
import com.fentenia.data.TicketAttach;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Attachment records of tickets (fm_ticket_attach) and comments (fm_comment_attach), limited to
 * this customer's tickets and comments. The files themselves are kept by TicketFile.
 */
public class TicketAttacher extends Dao4Customer {
	static Log _logger = LogFactory.getLog(TicketAttacher.class);

	private static final String TICKET_ATTACH = "SELECT a.ID_C, a.NAME_C, a.DISPLAY_NAME_C, a.UPLOAD_DATE_C, a.TICKET_ID_C, a.TYPE_C "
			+ "FROM fm_ticket_attach a INNER JOIN fm_ticket t ON t.ID_C=a.TICKET_ID_C WHERE t.CUSTOMER_ID_C=? AND ";
	private static final String COMMENT_ATTACH = "SELECT a.ID_C, a.NAME_C, a.DISPLAY_NAME_C, a.UPLOAD_DATE_C, a.COMMENT_ID_C "
			+ "FROM fm_comment_attach a INNER JOIN fm_comment c ON c.ID_C=a.COMMENT_ID_C WHERE c.CUSTOMER_ID_C=? AND ";

	public TicketAttacher(long customerID) {
		super(customerID);
	}

	/**
	 * The ticket's own attachments (type 0), as the ticket shows them.
	 */
	public List<TicketAttach> getTicketAttaches(long ticketID) {
		// The raw cast holds because read, with ticket set, builds only TicketAttach objects.
		return (List) query(TICKET_ATTACH + "a.TICKET_ID_C=? AND a.TYPE_C=0", ticketID, true);
	}

	public TicketAttach getTicketAttach(long attachID) {
		List<Attach> list = query(TICKET_ATTACH + "a.ID_C=?", attachID, true);
		// An ID of another customer's attachment finds no row, so the answer is null.
		return list.isEmpty() ? null : (TicketAttach) list.get(0);
	}

	public List<CommentAttach> getCommentAttaches(long commentID) {
		return (List) query(COMMENT_ATTACH + "a.COMMENT_ID_C=?", commentID, false);
	}

	public CommentAttach getCommentAttach(long attachID) {
		List<Attach> list = query(COMMENT_ATTACH + "a.ID_C=?", attachID, false);
		return list.isEmpty() ? null : (CommentAttach) list.get(0);
	}

	/**
	 * Every attachment of the ticket, embedded ones included, read on the caller's connection.
	 */
	public List<Attach> getAllTicketAttaches(long ticketID, Connection conn) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The connection belongs to the caller and is neither opened nor closed here, and SQL
			// errors reach the caller instead of being logged. There is no TYPE_C filter, so every
			// type is read.
			ps = conn.prepareStatement(TICKET_ATTACH + "a.TICKET_ID_C=?");
			ps.setLong(1, getCustomerID());
			ps.setLong(2, ticketID);
			rs = ps.executeQuery();
			return read(rs, true);
		} finally {
			DBUtils.close(null, ps, rs);
		}
	}

	public boolean removeTicketAttachments(List<Attach> attaches) {
		return remove("DELETE FROM fm_ticket_attach WHERE ID_C=? AND TICKET_ID_C IN (SELECT ID_C FROM fm_ticket WHERE CUSTOMER_ID_C=?)", attaches);
	}

	public boolean removeCommentAttachments(List<Attach> attaches) {
		return remove("DELETE FROM fm_comment_attach WHERE ID_C=? AND COMMENT_ID_C IN (SELECT ID_C FROM fm_comment WHERE CUSTOMER_ID_C=?)", attaches);
	}

	private List<Attach> query(String sql, long id, boolean ticket) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement(sql);
			ps.setLong(1, getCustomerID());
			ps.setLong(2, id);
			rs = ps.executeQuery();
			return read(rs, ticket);
		} catch (Exception e) {
			_logger.error("", e);
			// A failed query looks the same to callers as a ticket or comment without attachments.
			return new ArrayList<Attach>();
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}

	private List<Attach> read(ResultSet rs, boolean ticket) throws SQLException {
		List<Attach> list = new ArrayList<Attach>();
		while (rs.next()) {
			Attach attach;
			if (ticket) {
				TicketAttach ta = new TicketAttach();
				ta.setTicketId(rs.getLong("TICKET_ID_C"));
				ta.setType(rs.getInt("TYPE_C"));
				attach = ta;
			} else {
				CommentAttach ca = new CommentAttach();
				ca.setCommentId(rs.getLong("COMMENT_ID_C"));
				attach = ca;
			}
			attach.setID(rs.getLong("ID_C"));
			attach.setName(rs.getString("NAME_C"));
			attach.setDisplayName(rs.getString("DISPLAY_NAME_C"));
			attach.setUploadDate(rs.getTimestamp("UPLOAD_DATE_C"));
			list.add(attach);
		}
		return list;
	}

	private boolean remove(String sql, List<Attach> attaches) {
		// Null or empty input counts as success and opens no connection.
		if (attaches == null || attaches.isEmpty())
			return true;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement(sql);
			for (Attach attach : attaches) {
				// All deletions go in one batch; because of the customer binding, an ID outside
				// this customer matches no row instead of failing.
				ps.setLong(1, attach.getID());
				ps.setLong(2, getCustomerID());
				ps.addBatch();
			}
			ps.executeBatch();
			return true;
		} catch (Exception e) {
			_logger.error("", e);
			return false;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}
}
