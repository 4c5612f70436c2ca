/*
 * Stores one customer's mail configuration in SQL tables and reads it back. The tables hold SMTP
 * server rows (fm_smtp_t), polled mailbox rows (fm_support_email_t, whose full MailBox object is
 * kept as XStream XML in setting_c), reply-from addresses that point at an SMTP row
 * (fm_reply_email), and per-mailbox polling state: last check time, message IDs and a UID string.
 * Passwords go through encryptPassword before they are written and decryptPassword when they are
 * read. Adding or updating a mailbox first makes sure a matching SMTP row exists. Creating that
 * row also creates a reply address and grants it to admins and, outside the MSP edition, to users.
 * Most methods open their own connection and close it in finally, but those that take a Connection
 * leave closing it to the caller.
 */
package com.fentenia.server;

import com.common.client.data.ClientException;
import com.common.client.data.SMTPSettings;
import com.common.server.CommonServlet;
import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.common.server.ServerUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.MailBox;
import com.fentenia.data.ReplyEmail;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class EmailDao extends Dao4Customer {
	static Log _logger = LogFactory.getLog(EmailDao.class);
	/**
	 * One XStream instance is shared by every EmailDao and backs toXML and fromXML.
	 */
	protected static XStream _xstream = new XStream(new DomDriver());
	static {
		// Registers the two types that XStream may build when fromXML turns setting_c back into a
		// MailBox.
		_xstream.allowTypes(new Class[] { MailBox.class, SMTPSettings.class });
	}

	public EmailDao(long customerID) {
		super(customerID);
	}

	/**
	 * get a smtp setting for a sender email address.
	 * 
	 * @param senderEmail
	 * @return
	 */
	public SMTPSettings getSMTPSettingFromEmailFrom(String senderEmail) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();

			// we need to get the smtp server couldn't determine just from the
			// user name.

			StringBuilder sb = new StringBuilder();
			// Only the reply address row is filtered by customer, so the joined SMTP row may
			// belong to another customer, such as a shared customer-0 row. The returned settings
			// carry that row's customer ID. The ID is not set, unlike in the other getters.
			sb.append("SELECT "
					+ "smtp.SERVER_C, smtp.PORT_C, smtp.USERNAME_C, smtp.PASSWORD_C, smtp.SECURE_C, smtp.CUSTOMER_ID_C "
					+ "FROM fm_smtp_t smtp ");
			sb.append("INNER JOIN fm_reply_email s ON ((smtp.id_c=s.smtp_id_c and s.EMAIL_C=? and s.CUSTOMER_ID_C=?)) ");

			pstmt = conn.prepareStatement(sb.toString());

			pstmt.setString(1, senderEmail);
			pstmt.setLong(2, this.getCustomerID());
			rs = pstmt.executeQuery();
			// Only the first joined row is used. A SQLException is logged and null is returned, so
			// callers see the same null for a failure as for an unknown address.
			if (rs.next()) {
				SMTPSettings s = new SMTPSettings();
				s.setHost(rs.getString("server_c"));
				s.setPort(rs.getInt("port_c"));
				s.setUsername(rs.getString("username_c"));
				s.setPassword(decryptPassword(rs.getString("password_c"),
						"EmailDao.getSMTPSettingFromEmailFrom"));
				s.setSecure(rs.getBoolean("secure_c"));
				s.setCustomerID(rs.getLong("customer_id_c"));
				return s;
			}
		} catch (SQLException e) {
			_logger.error("", e);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return null;
	}

	/**
	 * get a smtp setting from id
	 * 
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public SMTPSettings getSMTPSetting(long id) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// Looks up the row by ID alone, with no customer filter, so shared customer-0 rows are
			// found too. It returns null when no row has this ID, and SQL errors propagate to the
			// caller.
			pstmt = conn.prepareStatement("SELECT * FROM fm_smtp_t WHERE id_c=?");
			pstmt.setLong(1, id);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				SMTPSettings s = new SMTPSettings();
				s.setId(rs.getLong("id_c"));
				s.setHost(rs.getString("server_c"));
				s.setPort(rs.getInt("port_c"));
				s.setUsername(rs.getString("username_c"));
				s.setPassword(decryptPassword(rs.getString("password_c"), "EmailDao.getSMTPSetting"));
				s.setSecure(rs.getBoolean("secure_c"));
				s.setCustomerID(rs.getLong("customer_id_c"));
				return s;
			}
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return null;
	}

	/**
	 * get a smtp setting from host and user name
	 * 
	 * @param host
	 * @param user
	 * @return
	 * @throws SQLException
	 */
	public SMTPSettings getSMTPSetting(String host, String user) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// Returns the first row with this host and user name among this customer's rows and the
			// shared ones that getAllSMTPs offers (customer 0, id 0 or 1, outside the hosted
			// edition), or null.
			pstmt = conn.prepareStatement("SELECT * FROM fm_smtp_t WHERE server_c=? and username_c=? and (customer_id_c=? or (customer_id_c=0 and id_c in (0,1) and ?))");
			pstmt.setString(1, host);
			pstmt.setString(2, user);
			pstmt.setLong(3, this.getCustomerID());
			pstmt.setBoolean(4, !CommonServlet.getConfig().isHostedEdition());
			rs = pstmt.executeQuery();
			// There is no ORDER BY, so if both a customer row and a shared row match this host and
			// user name, the database decides which one comes back.
			if (rs.next()) {
				SMTPSettings s = new SMTPSettings();
				s.setId(rs.getLong("id_c"));
				s.setHost(rs.getString("server_c"));
				s.setPort(rs.getInt("port_c"));
				s.setUsername(rs.getString("username_c"));
				s.setPassword(decryptPassword(rs.getString("password_c"), "EmailDao.getSMTPSetting"));
				s.setSecure(rs.getBoolean("secure_c"));
				s.setCustomerID(rs.getLong("customer_id_c"));
				return s;
			}
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return null;
	}

	/**
	 * add a smtp setting to db. a smtp setting will also be added to db when an
	 * email is added to db.
	 * 
	 * @param s
	 * @throws Exception
	 */
	public void addSMTPSetting(SMTPSettings s) throws Exception {
		// Passing -1 makes the two-argument overload use a fresh nextID value as the row ID.
		addSMTPSetting(s, -1);
	}

	public void addSMTPSetting(SMTPSettings s, long id) throws Exception {
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// 1. check same smtp already exists.
			pstmt = conn.prepareStatement("select * from fm_smtp_t where customer_id_c=? and server_c=? and username_c=?");
			pstmt.setLong(1, this.getCustomerID());
			pstmt.setString(2, s.getHost());
			pstmt.setString(3, s.getUsername());
			rs = pstmt.executeQuery();
			// The duplicate check covers only this customer's rows with the same host and user
			// name. A shared customer-0 row with the same pair does not block the insert. A match
			// throws a ClientException built from message keys.
			if (rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage(
					"email_user_name", s.getUsername(), "Already_exists"));
			}

			pstmt.close();
			// 2. insert smtp setting to db
			pstmt = conn.prepareStatement("INSERT INTO fm_smtp_t(id_c, server_c, port_c, from_c, username_c, password_c, secure_c, customer_id_c) VALUES(?,?,?,?,?,?,?,?)");
			s.setId(this.nextID());
			// nextID is drawn on every call, but a non-negative id overrides it for both the row
			// and s. For example, addSMTPSetting(s, 1) stores and leaves s with ID 1, while -1
			// keeps the nextID value.
			if(id < 0){
				pstmt.setLong(1, s.getId());
			}else{
				pstmt.setLong(1, id);
				s.setId(id);
			}
						
			pstmt.setString(2, s.getHost());
			pstmt.setInt(3, s.getPort());
			// from_c is written only here; updateSMTP never changes it.
			pstmt.setString(4, s.getFrom());
			pstmt.setString(5, s.getUsername());
			// Only the stored column is encrypted; s keeps the plain password it came with.
			pstmt.setString(6, this.encryptPassword(s.getPassword()));
			pstmt.setBoolean(7, s.isSecure());
			pstmt.setLong(8, this.getCustomerID());
			pstmt.executeUpdate();

			// 3. insert a reply email.
			ReplyEmail email = new ReplyEmail();
			// The new reply address is the SMTP user name itself. It goes through the EmailDao
			// that DaoManager gives for this customer, and addReplyEmail opens its own connection.
			// If that address already exists for the customer, no second row is inserted. If it is
			// the customer's first address, it becomes the default.
			email.setSmtpSetting(s);
			email.setEmail(s.getUsername());
			DaoManager.getInstance().getEmailDao(this.getCustomerID())
					.addReplyEmail(email);

			// 4. insert admin

			DaoManager.getInstance().getUserDao(this.getCustomerID())
					.addReplyEmailToAdmins(email, conn);
			if (!CommonServlet.getConfig().isMSPEdition())
				DaoManager.getInstance().getUserDao(this.getCustomerID())
						.addReplyEmailToUsers(email, conn, 0);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}						

	}

	/**
	 * update a smtp setting in db.
	 * 
	 * @param s
	 * @throws Exception
	 */
	public void updateSMTP(SMTPSettings s) throws Exception {
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// 1. check same smtp with a different id already exists.
			pstmt = conn.prepareStatement("select * from fm_smtp_t where customer_id_c=? and server_c=? and username_c=? and id_c<>?");
			pstmt.setLong(1, this.getCustomerID());
			pstmt.setString(2, s.getHost());
			pstmt.setString(3, s.getUsername());
			pstmt.setLong(4, s.getId());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage(
					"email_user_name", s.getUsername(), "Already_exists"));
			}

			pstmt.close();
			// 2. update smtp setting to db
			pstmt = conn.prepareStatement("UPDATE fm_smtp_t SET server_c=?, port_c=?, username_c=?, password_c=?, secure_c=? WHERE id_c=? AND CUSTOMER_ID_C=?");
			pstmt.setString(1, s.getHost());
			pstmt.setInt(2, s.getPort());
			pstmt.setString(3, s.getUsername());
			// s must carry the plain password, as the getters return it. An already encrypted
			// value would be encrypted a second time.
			pstmt.setString(4, this.encryptPassword(s.getPassword()));
			pstmt.setBoolean(5, s.isSecure());
			pstmt.setLong(6, s.getId());
			pstmt.setLong(7, this.getCustomerID());
			pstmt.executeUpdate();
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
	}

	/**
	 * remove a smtp setting in db.
	 * 
	 * @param s
	 * @throws Exception
	 */
	public void removeSMTPSetting(SMTPSettings s) throws Exception {
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Refuses the delete while any of this customer's mailboxes names this SMTP user name
			// in smtp_user_c, whatever the host.
			pstmt = conn.prepareStatement("SELECT * FROM fm_support_email_t WHERE SMTP_USER_C=? AND CUSTOMER_ID_C=?");
			pstmt.setString(1, s.getUsername());
			pstmt.setLong(2, this.getCustomerID());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage("user",
						s.getUsername(), "Already_being_used"));
			}
			pstmt.close();
			// The delete matches on user name, not ID, so every row of this customer with that
			// user name goes, on any host. Reply addresses pointing at those rows are not touched
			// here.
			pstmt = conn.prepareStatement("DELETE FROM fm_smtp_t WHERE username_c=? AND customer_id_c=?");
			pstmt.setString(1, s.getUsername());
			pstmt.setLong(2, this.getCustomerID());
			pstmt.executeUpdate();
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
	}

	/**
	 * add a mail box setting to db.
	 * 
	 * @param mailBox
	 * @throws Exception
	 */
	public synchronized ReplyEmail addEmail(MailBox mailBox) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ReplyEmail ret = null;
		SMTPSettings s = null;
		
		try {
			conn = getConnection();
			
			// The duplicate check reuses this connection; getEmail fully loads and decrypts the
			// existing mailbox.
			if(this.getEmail(mailBox.getEmail(), conn) != null){
				throw new ClientException(ServerUtils.createErrorMessage(
						"email_account",
						mailBox.getEmail(), "Already_exists"));
			}
			
			SMTPSettings smtp = mailBox.getSmtpSettings();
			// 1. add smtp
			s = getSMTPSetting(smtp.getHost(), smtp.getUsername());
			if (s == null) {
				addSMTPSetting(smtp);
				s = getSMTPSetting(smtp.getHost(), smtp.getUsername());
			}
			_logger.info("To insert email to db: " + mailBox.getEmail());
			// 2. add email
			pstmt = conn.prepareStatement("INSERT INTO fm_support_email_t(email_c, customer_id_c, setting_c, smtp_server_c,  smtp_user_c, smtp_id_c) VALUES(?,?,?,?,?,?)");
			pstmt.setString(1, mailBox.getEmail());
			pstmt.setLong(2, this.getCustomerID());
			// This overwrites the caller's MailBox password with its encrypted form, so after the
			// call the passed object no longer holds the plain password. Encrypting before toXML
			// keeps the plain password out of setting_c.
			mailBox.setPassword(encryptPassword(mailBox.getPassword()));
			pstmt.setString(3, toXML(mailBox));
			// Host and user name are stored alongside the XML because getEmail later finds the
			// SMTP settings by this pair rather than by smtp_id_c.
			pstmt.setString(4, smtp.getHost());
			pstmt.setString(5, smtp.getUsername());
			pstmt.setLong(6, s.getId());
			pstmt.executeUpdate();

			// 3. add reply email
			try {
				ret = new ReplyEmail();
				ret.setSmtpSetting(s);
				ret.setEmail(mailBox.getEmail());
				this.addReplyEmail(ret);
			} catch (Exception e) {
				_logger.error("add reply email error", e);
			}
		} finally {
			DBUtils.close(conn, pstmt, null);
		}
		return ret;
	}

	/**
	 * update a mail box setting in db.
	 * 
	 * @param mailBox
	 * @throws Exception
	 */
	public void updateEmail(MailBox mailBox) throws Exception {

		_logger.info("In updateEmail, email:" + mailBox.getEmail());
		Connection conn = null;
		PreparedStatement pstmt = null;
		SMTPSettings s = null;
		try {
			SMTPSettings set = mailBox.getSmtpSettings();
			// 1. add smtp setting
			s = getSMTPSetting(set.getHost(), set.getUsername());
			if (s == null) {
				addSMTPSetting(set);
				s = getSMTPSetting(set.getHost(), set.getUsername());
			}
			// 2. update email setting
			conn = getConnection();
			// Matches on address and customer. If no row matches, nothing is written and no error
			// is raised.
			pstmt = conn.prepareStatement("update fm_support_email_t set setting_c=?, smtp_id_c=?, smtp_user_c=?, smtp_server_c=? where email_c=? and customer_id_c=?");
			// Like addEmail, this leaves the caller's MailBox holding the encrypted password.
			mailBox.setPassword(encryptPassword(mailBox.getPassword()));
			pstmt.setString(1, toXML(mailBox));
			pstmt.setLong(2, s.getId());
			pstmt.setString(3, set.getUsername());
			pstmt.setString(4, set.getHost());
			pstmt.setString(5, mailBox.getEmail());
			pstmt.setLong(6, this.getCustomerID());
			pstmt.executeUpdate();

		} finally {
			DBUtils.close(conn, pstmt, null);
		}
	}

	/**
	 * remove a list of emails from db.
	 * 
	 * @param emails
	 * @throws SQLException
	 */
	public synchronized void removeEmail(List<String> emails) throws SQLException {
		_logger.info("To remove email from fm_support_email_t:" + Arrays.toString(emails.toArray()));
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = getConnection();

			// Queues one delete per address and sends them as a single batch. Message IDs in
			// fm_last_message_t and reply addresses are left in place.
			pstmt = conn.prepareStatement("delete from fm_support_email_t where email_c=? and customer_id_c=?");

			for (String s : emails) {
				pstmt.setString(1, s);
				pstmt.setLong(2, this.getCustomerID());
				pstmt.addBatch();
			}
			pstmt.executeBatch();

		} finally {
			DBUtils.close(conn, pstmt, null);
		}
	}

	/**
	 * Uses the caller's connection and leaves it open; only its own statement and result set are
	 * closed. It returns null when this customer has no mailbox with that address.
	 */
	public MailBox getEmail(String email, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("SELECT * FROM fm_support_email_t WHERE CUSTOMER_ID_C=? AND EMAIL_C=?");
			pstmt.setLong(1, this.getCustomerID());
			pstmt.setString(2, email);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				MailBox box = (MailBox) fromXML(rs.getString("setting_c"));
				box.setPassword(decryptPassword(box.getPassword(), "EmailDao.getEmail"));

				String smtpUser = rs.getString("smtp_user_c");

				// The SMTP row is found by host and user name through getSMTPSetting(String,
				// String), which opens a second connection. The From value is then overwritten
				// with the mailbox address.
				SMTPSettings s = getSMTPSetting(rs.getString("smtp_server_c"), smtpUser);
				s.setFrom(rs.getString("EMAIL_C"));
				box.setSmtpSettings(s);
				return box;
			}
		} finally {
			DBUtils.close(null, pstmt, rs);
		}

		return null;
	}
	
	
	/**
	 * get mailbox list using page loader.
	 * 
	 * @param loadConfig
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public PagingLoadResult<MailBox> getEmails(BasePagingLoadConfig loadConfig)
			throws SQLException {
		List<MailBox> list = new ArrayList();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			int count = 0;
			conn = getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(EMAIL_C) AS CNT FROM fm_support_email_t WHERE CUSTOMER_ID_C=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, this.getCustomerID());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt("CNT");
			}
			// The total is counted first so an empty account skips the page query entirely.
			if (count == 0)
				return new BasePagingLoadResult<MailBox>(list,
						loadConfig.getOffset(), count);

			sb = new StringBuilder();
			sb.append("SELECT * FROM fm_support_email_t WHERE CUSTOMER_ID_C=? ORDER BY EMAIL_C ");
			pstmt.close();
			// The result set is opened as updatable only so that rs.deleteRow below can remove
			// rows that fail to load. SQL.getPagingSQL wraps the ordered query with the load
			// config's offset and limit.
			pstmt = conn
					.prepareStatement(
							SQL.getInstance().getPagingSQL(sb.toString(),
									loadConfig.getOffset(),
									loadConfig.getLimit()),
							ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_UPDATABLE);
			pstmt.setLong(1, this.getCustomerID());
			rs = pstmt.executeQuery();
			MailBox box;
			SMTPSettings smtp;
			while (rs.next()) {
				try {
					box = (MailBox) fromXML(rs.getString("setting_c"));
					box.setPassword(decryptPassword(box.getPassword(), "EmailDao.getEmails2"));
					smtp = getSMTPSetting(rs.getLong("smtp_id_c"));
					// A mailbox whose smtp_id_c no longer matches an SMTP row is left out of the
					// page but neither deleted nor subtracted from count. A page can therefore
					// hold fewer items than the limit.
					if (smtp != null) {
						smtp.setFrom(rs.getString("EMAIL_C"));
						box.setSmtpSettings(smtp);
						list.add(box);
					}
				} catch (Exception e) {
					// Any exception while turning a row into a MailBox, such as bad XML or a
					// failed decrypt, is logged and then deletes that mailbox row from the table
					// for good.
					_logger.error("", e);
					// delete this row if it could not be read.
					rs.deleteRow();

				}
			}

			return new BasePagingLoadResult<MailBox>(list, loadConfig.getOffset(), count);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
	}

	/**
	 * get mailbox list without using page loader.
	 * 
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public HashSet<MailBox> getEmails() throws SQLException {
		// HashSet does not keep the ORDER BY sequence; duplicates are judged by MailBox equality.
		HashSet<MailBox> list = new HashSet();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT * FROM fm_support_email_t where customer_id_c=? ORDER BY EMAIL_C");
			pstmt.setLong(1, this.getCustomerID());
			rs = pstmt.executeQuery();
			MailBox mailBox;
			SMTPSettings smtp;
			while (rs.next()) {
				mailBox = (MailBox) fromXML(rs.getString("setting_c"));
				mailBox.setPassword(decryptPassword(mailBox.getPassword(), "EmailDao.getEmails"));
				smtp = getSMTPSetting(rs.getLong("smtp_id_c"));
				// Unlike the paging version, a mailbox whose SMTP row is gone is still returned,
				// with whatever SMTP settings its XML held. A load error here propagates instead
				// of deleting the row.
				if (smtp != null) {
					smtp.setFrom(rs.getString("EMAIL_C"));
					mailBox.setSmtpSettings(smtp);
				}
				list.add(mailBox);
			}
			return list;
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
	}

	public int getSupportEmailsCount() throws SQLException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT count(*) c FROM fm_support_email_t where customer_id_c=?");
			pstmt.setLong(1, this.getCustomerID());
			rs = pstmt.executeQuery();
			// Returns 0 if the count query yields no row.
			if(!rs.next()) return 0;
			return rs.getInt("c");
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
	}

	/**
	 * get smtp server list using a page loader.
	 * 
	 * @param loadConfig
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public PagingLoadResult<SMTPSettings> getSMTPs(BasePagingLoadConfig loadConfig)
			throws SQLException {
		List<SMTPSettings> smtps = new ArrayList();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();

			String sql = "SELECT * FROM fm_smtp_t WHERE CUSTOMER_ID_C=?";
			// SQL.count builds the count query from the same SELECT, and the total is read from
			// its first column. Only this customer's own rows are listed, with no shared ones, and
			// From is not filled in.
			pstmt = conn.prepareStatement(SQL.getInstance().count(sql));
			pstmt.setLong(1, this.getCustomerID());
			rs = pstmt.executeQuery();
			int count = 0;
			// The page query runs only when the count query returned a row; otherwise the result
			// is empty with a total of 0.
			if (rs.next()) {
				count = rs.getInt(1);
				pstmt.close();
				pstmt = conn.prepareStatement(SQL.getInstance().getPagingSQL(sql, loadConfig.getOffset(),
								loadConfig.getLimit()));

				pstmt.setLong(1, this.getCustomerID());
				rs = pstmt.executeQuery();
				SMTPSettings s;
				while (rs.next()) {
					s = new SMTPSettings();
					s.setId(rs.getLong("id_c"));
					s.setHost(rs.getString("server_c"));
					s.setPort(rs.getInt("port_c"));
					s.setUsername(rs.getString("username_c"));
					s.setPassword(decryptPassword(rs.getString("password_c"), "EmailDao.getSMTPs2"));
					s.setSecure(rs.getBoolean("secure_c"));
					s.setCustomerID(rs.getLong("customer_id_c"));
					smtps.add(s);

				}
			}

			return new BasePagingLoadResult<SMTPSettings>(smtps,
							loadConfig.getOffset(), count);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
	}

	/**
	 * get smtp server list.
	 * 
	 * @param includeShare
	 *            include shared smtp setting
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List<SMTPSettings> getSMTPs(boolean includeShare)
			throws SQLException {
		List<SMTPSettings> smtps = new ArrayList();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			String sql = "SELECT * FROM fm_smtp_t WHERE CUSTOMER_ID_C=?";
			// Shared rows here are customer 0 with ID 0 or 1. Unlike getSMTPSetting(String,
			// String), this does not check the hosted edition.
			if (includeShare)
				sql += "  OR (CUSTOMER_ID_C=0 and (id_c=? OR ID_C=?))";
			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, this.getCustomerID());
			if (includeShare) {
				pstmt.setLong(2, 0);
				pstmt.setLong(3, 1);
			}
			rs = pstmt.executeQuery();
			SMTPSettings s;
			while (rs.next()) {
				s = new SMTPSettings();
				s.setId(rs.getLong("id_c"));
				s.setHost(rs.getString("server_c"));
				s.setPort(rs.getInt("port_c"));
				s.setUsername(rs.getString("username_c"));
				s.setPassword(decryptPassword(rs.getString("password_c"), "EmailDao.getSMTPs"));
				s.setSecure(rs.getBoolean("secure_c"));
				s.setCustomerID(rs.getLong("customer_id_c"));
				if (s.getUsername() != null)
					s.setFrom(s.getUsername().indexOf("@") > 0 ? s.getUsername()
							: s.getUsername() + s.getHost().replace("smtp.", "@"));
				smtps.add(s);
			}

		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return smtps;
	}

	/**
	 * Returns null both when the mailbox row is missing and when last_check_c is null.
	 */
	public Date getLastCheck(String email) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT last_check_c FROM fm_support_email_t where email_c=? and customer_id_c=?");
			pstmt.setString(1, email);
			pstmt.setLong(2, this.getCustomerID());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				Timestamp t = rs.getTimestamp("last_check_c");
				if (t == null)
					return null;
				else
					return new Date(t.getTime());
			}
			return null;
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
	}

	/**
	 * check must not be null; it is stored as a Timestamp on this customer's mailbox row.
	 */
	public synchronized void setLastCheck(String email, Date check) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement("update fm_support_email_t set last_check_c=? where email_c=? and customer_id_c=?");
			pstmt.setTimestamp(1, new Timestamp(check.getTime()));
			pstmt.setString(2, email);
			pstmt.setLong(3, this.getCustomerID());
			pstmt.executeUpdate();
		} finally {
			DBUtils.close(conn, pstmt, null);
		}
	}

	@SuppressWarnings("unchecked")
	public List<String> getLastIDs(String email) throws SQLException {
		List<String> messageIDs = new ArrayList();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT message_id_c FROM fm_last_message_t where email_c=?");
			pstmt.setString(1, email);
			rs = pstmt.executeQuery();
			while (rs.next())
				messageIDs.add(rs.getString("message_id_c"));
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return messageIDs;
	}

	/**
	 * Uses the caller's connection and leaves it open; it deletes every stored message ID for the
	 * address.
	 */
	private void clearLastIDs(String email, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from fm_last_message_t where email_c=?");
			pstmt.setString(1, email);
			pstmt.execute();
		} finally {
			DBUtils.close(null, pstmt, null);
		}
	}

	/**
	 * Replaces the stored list: all old IDs are deleted first, then the new ones are inserted in
	 * one batch. An empty list leaves the address with no stored IDs.
	 */
	public void setLastIDs(String email, List<String> messageIDs)
			throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			clearLastIDs(email, conn);
			pstmt = conn.prepareStatement("insert into fm_last_message_t(email_c, message_id_c) values(?,?)");
			for (String s : messageIDs) {
				pstmt.setString(1, email);
				pstmt.setString(2, s);
				pstmt.addBatch();
			}
			pstmt.executeBatch();

		} finally {
			DBUtils.close(conn, pstmt, null);
		}
	}

	public void setUIDs(String email, String uids) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			// Storing a UID string also wipes the message IDs saved by setLastIDs. Any later
			// setLastIDs call must therefore come after this one.
			clearLastIDs(email, conn);
			pstmt = conn.prepareStatement("update fm_support_email_t set uids_c=? where email_c=? and customer_id_c=?");
			pstmt.setString(1, uids);
			pstmt.setString(2, email);
			pstmt.setLong(3, this.getCustomerID());
			pstmt.executeUpdate();

		} finally {
			DBUtils.close(conn, pstmt, null);
		}
	}

	public String getUIDs(String email) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT uids_c FROM fm_support_email_t where email_c=? and customer_id_c=?");
			pstmt.setString(1, email);
			pstmt.setLong(2, this.getCustomerID());
			rs = pstmt.executeQuery();
			// Returns null when the mailbox row is missing or uids_c is null.
			if (rs.next())
				return rs.getString("uids_c");
			else
				return null;
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
	}

	public String toXML(Object obj) {
		return _xstream.toXML(obj);
	}

	/**
	 * Returns whatever object the XML describes; callers here cast it to MailBox.
	 */
	public Object fromXML(String xml) {
		return _xstream.fromXML(xml);
	}

	public ReplyEmail addReplyEmail(ReplyEmail replyEmail) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();

			// check for duplicates
			replyEmail.setId(this.nextID());
			StringBuilder sb = new StringBuilder();
			sb.append("select id_c from fm_reply_email where email_c=? and customer_id_c=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, replyEmail.getEmail());
			pstmt.setLong(2, this.getCustomerID());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				replyEmail.setId(rs.getLong("id_c"));
				return replyEmail;
			}

			pstmt.close();
			// check if this is the first email
			sb = new StringBuilder();
			sb.append("select count(*) as cnt from fm_reply_email where customer_id_c=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, this.getCustomerID());
			rs = pstmt.executeQuery();
			int cnt = 0;
			if (rs.next()) {
				cnt = rs.getInt("cnt");
			}
			// The customer's first reply address is forced to be the default. Otherwise the
			// isDefault flag set by the caller is written as is.
			if (cnt == 0) {
				replyEmail.setDefault(true);
			}

			sb = new StringBuilder();
			sb.append("insert into fm_reply_email (id_c, customer_id_c, email_c, smtp_id_c, default_c) values(?,?,?,?,?)");
			pstmt.close();
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, replyEmail.getId());
			pstmt.setLong(2, this.getCustomerID());
			pstmt.setString(3, replyEmail.getEmail());
			// The SMTP settings must already carry their database ID, as they do after the
			// read-back in addEmail or addSMTPSetting.
			pstmt.setLong(4, replyEmail.getSmtpSetting().getId());
			pstmt.setInt(5, replyEmail.isDefault() ? 1 : 0);
			pstmt.executeUpdate();

			// add to extra admins if any
			if (replyEmail.getAddToAdmin()) {
				DaoManager.getInstance().getUserDao(this.getCustomerID())
						.addReplyEmailToAdmins(replyEmail, conn);
			}
			if (replyEmail.getAddToAgents()) {
				DaoManager.getInstance().getUserDao(this.getCustomerID())
						.addReplyEmailToAgents(replyEmail, conn);
			}
			return replyEmail;
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return null;
	}

	public ReplyEmail modifyReplyEmail(ReplyEmail replyEmail) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();

			// check for duplicates
			StringBuilder sb = new StringBuilder();
			// Excluding the row's own ID lets a reply address be saved with its unchanged address.
			sb.append("select id_c from fm_reply_email where email_c=? and customer_id_c=? and id_c<>?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, replyEmail.getEmail());
			pstmt.setLong(2, this.getCustomerID());
			pstmt.setLong(3, replyEmail.getId());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				throw new ClientException(ServerUtils.createErrorMessage(
						"email_account", replyEmail.getEmail(),
						"Already_exists"));
			}

			pstmt.close();
			sb = new StringBuilder();
			// Only the address and SMTP row change; the default flag and user grants stay as they
			// are. On a SQLException, null is returned after logging.
			sb.append("update fm_reply_email set email_c=?, smtp_id_c=? where id_c=? and customer_id_c=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, replyEmail.getEmail());
			pstmt.setLong(2, replyEmail.getSmtpSetting().getId());
			pstmt.setLong(3, replyEmail.getId());
			pstmt.setLong(4, this.getCustomerID());
			pstmt.executeUpdate();

			return replyEmail;
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<ReplyEmail> getReplyEmails() {
		List<ReplyEmail> emails = new ArrayList();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			conn = getConnection();

			// get all reply emails of the customer
			StringBuilder sb = new StringBuilder();
			// The inner join drops reply addresses whose SMTP row is gone.
			sb.append("select re.id_c, re.email_c, re.smtp_id_c, re.default_c, ");
			sb.append("s.server_c, s.port_c, s.from_c, s.username_c, s.password_c, s.secure_c ");
			sb.append("from fm_reply_email re ");
			sb.append("inner join fm_smtp_t s on (s.id_c=re.smtp_id_c) ");
			sb.append("where re.customer_id_c=? ");
			// default_c descending puts the default address, stored as 1, first.
			sb.append("order by default_c desc");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, this.getCustomerID());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				ReplyEmail replyEmail = new ReplyEmail();
				replyEmail.setId(rs.getLong("id_c"));
				replyEmail.setEmail(rs.getString("email_c"));
				replyEmail.setDefault(rs.getInt("default_c") == 1);
				SMTPSettings smtp = new SMTPSettings();
				// customerID is set to this customer even when the joined SMTP row is a shared
				// customer-0 row.
				smtp.setCustomerID(this.getCustomerID());
				smtp.setFrom(rs.getString("from_c"));
				smtp.setHost(rs.getString("server_c"));
				smtp.setId(rs.getLong("smtp_id_c"));
				smtp.setUsername(rs.getString("username_c"));
				smtp.setPassword(decryptPassword(rs.getString("password_c"),
						"EmailDao.getReplyEmails"));
				smtp.setSecure(rs.getInt("secure_c") == 1);
				smtp.setPort(rs.getInt("port_c"));
				smtp.setCustomerID(this.getCustomerID());
				replyEmail.setSmtpSetting(smtp);
				emails.add(replyEmail);
			}
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, pstmt, rs);
		}

		return emails;
	}

	@SuppressWarnings("unchecked")
	public List<ReplyEmail> getUserReplyEmails(long userID) {
		Connection conn = null;
		try {
			conn = getConnection();
			return getUserReplyEmails(userID, conn);
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, null, null);
		}
		return null;
	}
	@SuppressWarnings("unchecked")
	public List<ReplyEmail> getUserReplyEmails(long userID, Connection conn) {
		List<ReplyEmail> emails = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {			
			// check for user replyemails
			StringBuilder sb = new StringBuilder();
			sb.append("select re.id_c, re.email_c, re.smtp_id_c, re.default_c, ");
			sb.append("s.server_c, s.port_c, s.from_c, s.username_c, s.password_c, s.secure_c ");
			sb.append("from fm_reply_email re ");
			sb.append("inner join fm_smtp_t s on s.id_c=re.smtp_id_c ");
			sb.append("where re.customer_id_c=? ");
			sb.append("and re.id_c in (select reply_email_id_c from fm_user_reply_email where user_id_c=? and customer_id_c=?) ");
			sb.append("order by default_c desc");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, this.getCustomerID());
			pstmt.setLong(2, userID);
			pstmt.setLong(3, this.getCustomerID());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				ReplyEmail replyEmail = new ReplyEmail();
				replyEmail.setId(rs.getLong("id_c"));
				replyEmail.setEmail(rs.getString("email_c"));
				replyEmail.setDefault(rs.getInt("default_c") == 1);
				SMTPSettings smtp = new SMTPSettings();
				smtp.setCustomerID(this.getCustomerID());
				smtp.setFrom(rs.getString("from_c"));
				smtp.setHost(rs.getString("server_c"));
				smtp.setId(rs.getLong("smtp_id_c"));
				smtp.setUsername(rs.getString("username_c"));
				smtp.setPassword(decryptPassword(rs.getString("password_c"),
						"EmailDao.getUserReplyEmails"));
				smtp.setSecure(rs.getInt("secure_c") == 1);
				smtp.setPort(rs.getInt("port_c"));
				smtp.setCustomerID(this.getCustomerID());
				replyEmail.setSmtpSetting(smtp);
				emails.add(replyEmail);
			}
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(null, pstmt, rs);
		}
		return emails;
	}

	public boolean deleteReplyEmail(ReplyEmail replyEmail) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();

			StringBuilder sb = new StringBuilder();
			// default_c<>1 means the default address is never deleted. Grants in
			// fm_user_reply_email are not removed here.
			sb.append("delete from fm_reply_email where id_c=? and customer_id_c=? and default_c<>1");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, replyEmail.getId());
			pstmt.setLong(2, this.getCustomerID());
			pstmt.executeUpdate();
			// true only means no SQLException occurred. Asking to delete the default address or an
			// unknown ID also returns true, though no row is removed.
			return true;
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, pstmt, null);
		}
		return false;
	}

	public boolean setDefaultReplyEmail(ReplyEmail replyEmail) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();

			StringBuilder sb = new StringBuilder();
			// The customer's flags are cleared first and then the chosen row is set. If the ID
			// matches none of this customer's rows, the customer is left with no default while
			// true is still returned.
			sb.append("update fm_reply_email set default_c=0 where customer_id_c=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, this.getCustomerID());
			pstmt.executeUpdate();

			sb = new StringBuilder();
			sb.append("update fm_reply_email set default_c=1 where id_c=? and customer_id_c=?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setLong(1, replyEmail.getId());
			pstmt.setLong(2, this.getCustomerID());
			pstmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			_logger.error("sql error", e);
		} finally {
			DBUtils.close(conn, pstmt, null);
		}
		return false;
	}
}
