/*
 * Adds two SMTP settings for customer 0, one with a user name and one without. It lists them with
 * getSMTPs(true) and checks by port that the first reports its user name as sender, while the
 * second has neither a user name nor a sender.
 */
package com.fentenia.server.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.client.data.SMTPSettings;
import com.fentenia.server.DaoManager;
import com.fentenia.server.EmailDao;
import com.fentenia.server.ServerTestBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The outgoing mail servers as EmailService.getAllSMTPs lists them for the administrator.
 */
public class OutgoingServersTest extends ServerTestBase
{
	@Test
	public void serverWithoutUserNameIsListedWithTheOthers() throws Exception
	{
		EmailDao dao = DaoManager.getInstance().getEmailDao(0);
		dao.addSMTPSetting(server(3135, "help@acme.test"));
		dao.addSMTPSetting(server(3136, null));

		// Keying by port keeps the checks independent of the order getSMTPs returns.
		Map<Integer, SMTPSettings> byPort = new HashMap<Integer, SMTPSettings>();
		for (SMTPSettings s : dao.getSMTPs(true))
			byPort.put(s.getPort(), s);
		assertEquals("help@acme.test", byPort.get(3135).getFrom());
		assertNull(byPort.get(3136).getUsername());
		assertNull(byPort.get(3136).getFrom());
	}

	private SMTPSettings server(int port, String user)
	{
		SMTPSettings s = new SMTPSettings();
		s.setHost("127.0.0.1");
		s.setPort(port);
		s.setUsername(user);
		return s;
	}
}
