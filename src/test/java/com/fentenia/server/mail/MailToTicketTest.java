/*
 * Drives EmailEngine.checkMail against a local GreenMail POP3 server. setUp stores a mailbox for
 * customer 0 that points at that server, and each test delivers MIME messages to the box. check
 * then polls until the stored UIDs reach the expected count, and the results are read from
 * fm_ticket, fm_comment and fm_ticket_attach with raw SQL. The tests cover a new mail becoming a
 * ticket, a tagged reply becoming a comment, attachments and inline images, and mail that must be
 * skipped.
 */
package com.fentenia.server.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.client.data.SMTPSettings;
import com.fentenia.data.MailBox;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerTestBase;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Mail in a POP3 box (GreenMail on 127.0.0.1) read by EmailEngine.checkMail as its timer runs it for
 * the stand-alone edition's customer 0.
 */
public class MailToTicketTest extends ServerTestBase
{
	private static final String BOX = "help@acme.test";

	private GreenMail _server;
	private GreenMailUser _user;

	@Before
	public void setUp() throws Exception
	{
		// Binding port 0 lets the operating system pick a free port; the socket is closed before
		// GreenMail binds the same port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		_server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
		_server.start();
		// The login and password set here match those on the MailBox below, so the POP3 check can
		// sign in.
		_user = _server.setUser(BOX, "help", "secret");

		MailBox box = new MailBox();
		box.setEmail(BOX);
		box.setProtocol("POP3");
		box.setServer("127.0.0.1");
		box.setPort(port);
		box.setFolder("INBOX");
		box.setUsername("help");
		box.setPassword("secret");
		SMTPSettings smtp = new SMTPSettings();
		smtp.setHost("127.0.0.1");
		smtp.setUsername(BOX);
		box.setSmtpSettings(smtp);
		// check later reads this box's UIDs back by BOX through the same customer 0 EmailDao.
		DaoManager.getInstance().getEmailDao(0).addEmail(box);
	}

	@After
	public void tearDown() throws Exception
	{
		// Stopping the server after each test frees the port picked in setUp.
		_server.stop();
	}

	@Test
	public void mailBecomesTicketAndReplyWithTicketIdBecomesComment() throws Exception
	{
		deliver("ann@example.org", "Printer is broken", false);
		// check(1) returns only once one UID is stored for the box, so the ticket row is already
		// written when it is queried.
		check(1);
		ResultSet rs = query("SELECT id_c, subject_c, mail_box_c FROM fm_ticket");
		assertTrue(rs.next());
		long ticketID = rs.getLong(1);
		assertEquals("Printer is broken", rs.getString(2));
		assertEquals(BOX, rs.getString(3));

		// the first mail stays in the box: its UIDL is known, so it makes no second ticket;
		// the reply opens the closed ticket again
		_db.execute("UPDATE fm_ticket SET status_c=3");
		// The reply names the ticket's id in the subject; check(2) then waits for two UIDs, the
		// first mail's and the reply's.
		deliver("ann@example.org", "Re: [Ticket:" + ticketID + "] Printer is broken", false);
		check(2);
		assertEquals(1, count("SELECT COUNT(*) FROM fm_ticket"));
		// count reads the first column of the first row, so here it yields the single ticket's
		// status, not a row count.
		assertEquals(0, count("SELECT status_c FROM fm_ticket"));
		rs = query("SELECT comment_c FROM fm_comment WHERE ticket_id_c=" + ticketID);
		assertTrue(rs.next());
		assertTrue(rs.getString(1), rs.getString(1).contains("Re: [Ticket:"));
	}

	@Test
	public void mailWithAnAttachmentAndAnInlineImageKeepsBothOnTheTicket() throws Exception
	{
		// Built by hand as a multipart message: an HTML part referring to cid:shot, an inline PNG
		// carrying that content id, and a text attachment.
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress("ann@example.org"));
		msg.setRecipients(MimeMessage.RecipientType.TO, BOX);
		msg.setSubject("Printer is broken");
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setContent("<p>It shows <img src=\"cid:shot\"></p>", "text/html");
		parts.addBodyPart(text);
		MimeBodyPart image = new MimeBodyPart();
		image.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 1, 2, 3 }, "image/png")));
		image.setDisposition(MimeBodyPart.INLINE);
		image.setContentID("<shot>");
		image.setFileName("shot.png");
		parts.addBodyPart(image);
		MimeBodyPart log = new MimeBodyPart();
		log.setText("paper jam");
		log.setDisposition(MimeBodyPart.ATTACHMENT);
		log.setFileName("printer.log");
		parts.addBodyPart(log);
		msg.setContent(parts);
		msg.saveChanges();
		_user.deliver(msg);
		check(1);
		// Ordering by type_c must put printer.log before shot.png, so the attachment and the
		// inline image are stored with different type values.
		ResultSet rs = query("SELECT display_name_c FROM fm_ticket_attach ORDER BY type_c");
		assertTrue(rs.next());
		assertEquals("printer.log", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("shot.png", rs.getString(1));
		assertFalse(rs.next());
	}

	@Test
	public void mailOfTheHelpDeskItselfOrOfABlacklistedSenderMakesNoTicket() throws Exception
	{
		_db.execute("INSERT INTO fm_customer_wblist (id_c, customer_id_c, item_c, type_c) VALUES (1, 0, 'spam.test', 1)");
		// The true flag adds the ihelpdesk.internal header to this mail.
		deliver("ann@example.org", "Your ticket was updated", true);
		deliver("bob@spam.test", "Cheap toner", false);
		deliver("ann@example.org", "Printer is broken", false);
		// Three UIDs mean all three mails were read, although only one of them may become a
		// ticket.
		check(3);
		ResultSet rs = query("SELECT subject_c FROM fm_ticket");
		assertTrue(rs.next());
		assertEquals("Printer is broken", rs.getString(1));
		assertFalse(rs.next());
	}

	// the text of a mail is its subject again, to find it in a comment
	private void deliver(String from, String subject, boolean internal) throws Exception
	{
		// A Session built from empty Properties is enough, since the message goes straight to
		// GreenMail and is never sent over SMTP.
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress(from));
		msg.setRecipients(MimeMessage.RecipientType.TO, BOX);
		msg.setSubject(subject);
		msg.setText(subject + " - text");
		msg.setSentDate(new Date());
		if (internal)
			msg.setHeader("ihelpdesk.internal", "true");
		msg.saveChanges();
		_user.deliver(msg);
	}

	// the POP3 check hands the new mail to a thread, which stores the UIDs when it is done
	private void check(int mails) throws Exception
	{
		EmailEngine.getInstance().checkMail(0, false, null);
		// Polls up to 200 times at 50 ms, about 10 seconds, before failing. uids is a
		// space-separated list, trimmed so that surrounding spaces do not add empty items.
		for (int i = 0; i < 200; i++)
		{
			String uids = DaoManager.getInstance().getEmailDao(0).getUIDs(BOX);
			if (uids != null && uids.trim().split(" ").length == mails)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("mail not checked");
	}

	private ResultSet query(String sql) throws Exception
	{
		// Runs the SQL on the test database's own connection, bypassing the DAOs.
		return _db.getConnection().createStatement().executeQuery(sql);
	}

	private int count(String sql) throws Exception
	{
		ResultSet rs = query(sql);
		// Expects at least one row and returns its first column as an int.
		rs.next();
		return rs.getInt(1);
	}
}
