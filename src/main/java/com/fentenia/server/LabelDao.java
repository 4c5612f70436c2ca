/*
 * Reads and changes a customer's ticket labels on the customer's data source. Each label row in
 * fm_label is owned through fm_customer_label or, for a user's private label, through
 * fm_user_label, and fm_ticket_label links labels to tickets. Every method gets its own connection
 * from the base class and closes it with DBUtils in finally. applyLabel passes SQL and naming
 * errors to the caller, while the other methods log them and answer an empty list, null, 0 or
 * false. New labels take their ID from nextID before any row is written, so the owner link can use
 * the same ID.
 */
package com.fentenia.server;

import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketUserLabel;
import com.fentenia.data.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Ticket labels (fm_label): a customer's shared labels (fm_customer_label), a user's own labels
 * (fm_user_label), and the labels on tickets (fm_ticket_label).
 */
public class LabelDao extends Dao4Customer {
	static Log _logger = LogFactory.getLog(LabelDao.class);

	public LabelDao(long customerID) {
		super(customerID);
	}

	/**
	 * The customer's labels and the user's own labels, in display order.
	 */
	public List<TicketLabel> getLabels(User user) {
		List<TicketLabel> labels = new ArrayList<TicketLabel>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// The two LEFT JOINs keep a label that has only one kind of owner; a label is returned
			// when either its customer link or its user link matches, ordered by INDEX_C.
			ps = conn.prepareStatement("SELECT l.ID_C, l.NAME_C, l.COLOR_C, l.FONT_C, l.INDEX_C, ul.USER_ID_C FROM fm_label l "
					+ "LEFT JOIN fm_customer_label cl ON l.ID_C=cl.LABEL_ID_C LEFT JOIN fm_user_label ul ON l.ID_C=ul.LABEL_ID_C "
					+ "WHERE cl.CUSTOMER_ID_C=? OR ul.USER_ID_C=? ORDER BY l.INDEX_C");
			ps.setLong(1, getCustomerID());
			ps.setLong(2, user.getId());
			rs = ps.executeQuery();
			while (rs.next()) {
				TicketLabel label;
				// getObject is used because getLong would give 0 for a NULL USER_ID_C. A non-null
				// value means the row came through fm_user_label, so it becomes a user label tied
				// to the given user; otherwise it becomes a customer label of this customer.
				if (rs.getObject("USER_ID_C") != null) {
					TicketUserLabel ul = new TicketUserLabel();
					ul.setUser(user);
					label = ul;
				} else {
					TicketCustomerLabel cl = new TicketCustomerLabel();
					cl.setCustomerID(getCustomerID());
					label = cl;
				}
				label.setID(rs.getLong("ID_C"));
				label.setName(rs.getString("NAME_C"));
				label.setColor(rs.getString("COLOR_C"));
				label.setFont(rs.getShort("FONT_C"));
				label.setIndex(rs.getShort("INDEX_C"));
				labels.add(label);
			}
		} catch (Exception e) {
			// On any failure the labels read so far are returned, possibly none.
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, ps, rs);
		}
		return labels;
	}

	/**
	 * Adds the label, or updates it when it carries the ID of an existing one. A user label
	 * belongs to the given user, any other label to the customer.
	 */
	public TicketLabel addLabel(TicketLabel label, User user) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// For an existing label only name, colour and font are written; its owner links and
			// its position stay as they are.
			if (label.getID() > 0) {
				ps = conn.prepareStatement("UPDATE fm_label SET NAME_C=?, COLOR_C=?, FONT_C=? WHERE ID_C=?");
				ps.setString(1, label.getName());
				ps.setString(2, label.getColor());
				ps.setShort(3, label.getFont());
				ps.setLong(4, label.getID());
				ps.executeUpdate();
				return label;
			}
			// The ID is set on the passed label before the insert, so the owner row below and the
			// caller's object share it; if a later step fails the method returns null, yet the
			// label may already carry that ID.
			label.setID(nextID());
			ps = conn.prepareStatement("INSERT INTO fm_label (ID_C, NAME_C, COLOR_C, FONT_C, INDEX_C) VALUES(?,?,?,?,?)");
			ps.setLong(1, label.getID());
			ps.setString(2, label.getName());
			ps.setString(3, label.getColor());
			ps.setShort(4, label.getFont());
			ps.setShort(5, label.getIndex());
			ps.executeUpdate();
			// The first statement is closed here because ps is reassigned, and finally closes only
			// the last statement.
			ps.close();
			// The label's class picks the owner table; parameter 2 is bound in each branch, and
			// parameter 1, the label ID, is bound once after the branches.
			if (label instanceof TicketUserLabel) {
				ps = conn.prepareStatement("INSERT INTO fm_user_label (LABEL_ID_C, USER_ID_C) VALUES(?,?)");
				ps.setLong(2, user.getId());
			} else {
				ps = conn.prepareStatement("INSERT INTO fm_customer_label (LABEL_ID_C, CUSTOMER_ID_C) VALUES(?,?)");
				ps.setLong(2, getCustomerID());
			}
			ps.setLong(1, label.getID());
			ps.executeUpdate();
			return label;
		} catch (Exception e) {
			_logger.error("", e);
			return null;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Removes the label from its tickets and its owner; returns the number of labels deleted.
	 */
	public int deleteLabel(TicketLabel label) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// Link rows go first and the label itself last, so no ticket or owner row is left
			// naming a removed ID.
			for (String sql : new String[] { "DELETE FROM fm_ticket_label WHERE LABEL_ID_C=?",
					"DELETE FROM fm_customer_label WHERE LABEL_ID_C=?", "DELETE FROM fm_user_label WHERE LABEL_ID_C=?" }) {
				ps = conn.prepareStatement(sql);
				ps.setLong(1, label.getID());
				ps.executeUpdate();
				ps.close();
			}
			ps = conn.prepareStatement("DELETE FROM fm_label WHERE ID_C=?");
			ps.setLong(1, label.getID());
			// Counts only fm_label rows: 1 when the label existed, 0 when it did not or when any
			// step failed.
			return ps.executeUpdate();
		} catch (Exception e) {
			_logger.error("", e);
			return 0;
		} finally {
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Stores the display order: label ID to its position.
	 */
	public boolean sortLabels(Map<Long, Short> labels) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// One prepared update is batched for all entries: for {5=0, 9=1}, label 5 gets INDEX_C
			// 0 and label 9 gets 1. An empty map sends an empty batch and still returns true.
			ps = conn.prepareStatement("UPDATE fm_label SET INDEX_C=? WHERE ID_C=?");
			for (Map.Entry<Long, Short> e : labels.entrySet()) {
				ps.setShort(1, e.getValue());
				ps.setLong(2, e.getKey());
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

	/**
	 * The given labels become the labels of each given ticket.
	 */
	public boolean applyLabels(List<Long> labelIDs, List<Long> ticketIDs) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			// Each ticket's current labels are cleared first, so the result replaces them rather
			// than adding to them; with an empty labelIDs list the tickets end up with no labels.
			ps = conn.prepareStatement("DELETE FROM fm_ticket_label WHERE TICKET_ID_C=?");
			for (Long ticketID : ticketIDs) {
				ps.setLong(1, ticketID);
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO fm_ticket_label (TICKET_ID_C, LABEL_ID_C) VALUES(?,?)");
			// Every ticket gets every label: 2 tickets and 3 labels give 6 inserted rows.
			for (Long ticketID : ticketIDs) {
				for (Long labelID : labelIDs) {
					ps.setLong(1, ticketID);
					ps.setLong(2, labelID);
					ps.addBatch();
				}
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

	/**
	 * Puts the label on the ticket, once.
	 */
	public void applyLabel(TicketLabel label, long ticketID) throws SQLException, javax.naming.NamingException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// The pair is looked up first, so this method never puts the same label on a ticket
			// twice.
			ps = conn.prepareStatement("SELECT LABEL_ID_C FROM fm_ticket_label WHERE TICKET_ID_C=? AND LABEL_ID_C=?");
			ps.setLong(1, ticketID);
			ps.setLong(2, label.getID());
			rs = ps.executeQuery();
			if (rs.next())
				return;
			// The lookup's statement and result set are closed before ps is reused; rs is cleared
			// so that finally does not close it a second time.
			DBUtils.close(null, ps, rs);
			rs = null;
			ps = conn.prepareStatement("INSERT INTO fm_ticket_label (TICKET_ID_C, LABEL_ID_C) VALUES(?,?)");
			ps.setLong(1, ticketID);
			ps.setLong(2, label.getID());
			ps.executeUpdate();
		} finally {
			DBUtils.close(conn, ps, rs);
		}
	}
}
