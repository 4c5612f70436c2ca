package com.fentenia.server;

import com.common.client.data.SMTPSettings;
import com.common.server.MailSender;
import com.common.server.MailSender.Attachment;
import com.fentenia.data.Attach;
import com.fentenia.data.Sent;
import com.fentenia.data.Ticket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Sends mail on the help desk's behalf.
 */
public class MailBoxMonitor {
	static Log _logger = LogFactory.getLog(MailBoxMonitor.class);
	private static final MailBoxMonitor _instance = new MailBoxMonitor();

	public static MailBoxMonitor getInstance() {
		return _instance;
	}

	/**
	 * Mails a new ticket from its From address to its recipients and ccs, with its attachments,
	 * the subject tagged "[Ticket:id]" so that answers become comments; the sent-mail record gets
	 * status 1 when sent, 2 when not. internal marks the mail as the help desk's own, which the mail
	 * checker skips.
	 */
	public void sendEmailFromSystem(SMTPSettings smtp, Ticket ticket, Sent sent, boolean internal) throws IOException {
		smtp.setFrom(ticket.getFrom());
		String[] to = ticket.getRecipients() == null ? null : ticket.getRecipients().toArray(new String[0]);
		String[] cc = ticket.getCcs() == null ? null : ticket.getCcs().toArray(new String[0]);
		List<File> tempFiles = new ArrayList<File>();
		try {
			List<Attachment> attachments = new ArrayList<Attachment>();
			if (ticket.getAttaches() != null) {
				for (Attach a : ticket.getAttaches()) {
					Attachment attachment = new Attachment();
					attachment.setFile(plainFile(a, tempFiles));
					attachment.setName(a.getDisplayName());
					attachments.add(attachment);
				}
			}
			boolean ok = new MailSender(smtp).sendMail(to, cc, ticket.getSubject() + " [Ticket:" + ticket.getID() + "]",
					ticket.getDescription(), "text/html;charset=UTF-8", attachments, internal).isSucceed();
			if (sent != null)
				DaoManager.getInstance().getUserDao(ticket.getCustomerID()).updateSentMailStatus(sent, ok ? 1 : 2);
		} finally {
			for (File f : tempFiles)
				FileUtils.deleteQuietly(f);
		}
	}

	/**
	 * The attachment's file; a stored gzipped one is unpacked into a temp file first.
	 */
	private static File plainFile(Attach a, List<File> tempFiles) throws IOException {
		File stored = new File(ServerConfig.getInstance().getServerDataPath() + "/" + a.getName());
		if (!stored.getName().endsWith(".gz"))
			return stored;
		File plain = File.createTempFile("mail", null);
		tempFiles.add(plain);
		InputStream in = new GZIPInputStream(new FileInputStream(stored));
		try {
			FileUtils.copyInputStreamToFile(in, plain);
		} finally {
			in.close();
		}
		return plain;
	}
}
