/*
 * Runs two checks without a browser. The first calls PasswordPolicy.accepts at the LOW, MEDIUM and
 * HIGH levels with passwords placed just on either side of each rule. The second builds three
 * tickets through ServerTestBase's addTicket and _admin, marks one as trash and one as spam, then
 * empties the folders named by the IDs of TicketLabelPanel's TRASH and SPAM links, one after the
 * other. Each ticket is read back through ticketOrNull.
 */
package com.fentenia.web.client.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentenia.data.Ticket;
import com.fentenia.data.TicketLabel;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerTestBase;
import com.fentenia.server.TicketDao;
import org.junit.Test;

/**
 * Rules of the help-desk client that hold without a browser: the password policy the change- and
 * user-password forms check, and the built-in folders of the label panel as the server reads them.
 */
public class ClientRulesTest extends ServerTestBase
{
	@Test
	public void passwordIsCheckedAgainstEachPolicyLevel()
	{
		// At LOW, four characters pass and three fail; a null password gives false and does not
		// throw.
		assertTrue(PasswordPolicy.accepts("abcd", PasswordPolicy.LOW));
		assertFalse(PasswordPolicy.accepts("abc", PasswordPolicy.LOW));
		assertFalse(PasswordPolicy.accepts(null, PasswordPolicy.LOW));

		// MEDIUM wants letters and digits together: letters alone and digits alone fail, and so
		// does a four-character mix.
		assertTrue(PasswordPolicy.accepts("abc123", PasswordPolicy.MEDIUM));
		assertFalse(PasswordPolicy.accepts("abcdefgh", PasswordPolicy.MEDIUM));
		assertFalse(PasswordPolicy.accepts("123456", PasswordPolicy.MEDIUM));
		assertFalse(PasswordPolicy.accepts("ab12", PasswordPolicy.MEDIUM));

		// Each HIGH failure lacks one thing the accepted password has: an upper-case letter, a
		// symbol, or more than four characters.
		assertTrue(PasswordPolicy.accepts("Abcd12#x", PasswordPolicy.HIGH));
		assertFalse(PasswordPolicy.accepts("abcd12#x", PasswordPolicy.HIGH));
		assertFalse(PasswordPolicy.accepts("Abcd12xy", PasswordPolicy.HIGH));
		assertFalse(PasswordPolicy.accepts("Ab1#", PasswordPolicy.HIGH));
	}

	@Test
	public void labelPanelFoldersAddressTheServersFolders()
	{
		TicketDao dao = DaoManager.getInstance().getTicketDao(0);
		long kept = addTicket(dao);
		long trashed = addTicket(dao);
		long spam = addTicket(dao);
		// Trash is marked with the ticket's own ID as text in the fourth array, while spam passes
		// null there.
		dao.updateMarks(new long[] { trashed }, new long[] { _admin.getId() }, Ticket.MARK_AS_TRASH, new String[] { "" + trashed }, _admin);
		dao.updateMarks(new long[] { spam }, new long[] { _admin.getId() }, Ticket.MARK_AS_SPAM, null, _admin);

		// emptying a folder of the label panel deletes the tickets of that folder alone
		TicketLabel folder = new TicketLabel();
		folder.setID(TicketLabelPanel.Link.TRASH.getId());
		// Emptying TRASH removes only the trashed ticket, and the spam ticket survives until its
		// own folder is emptied.
		assertTrue(dao.emptyFolder(folder));
		assertNull(ticketOrNull(dao, trashed));
		assertEquals(spam, ticketOrNull(dao, spam).getID());

		folder.setID(TicketLabelPanel.Link.SPAM.getId());
		assertTrue(dao.emptyFolder(folder));
		assertNull(ticketOrNull(dao, spam));
		assertEquals(kept, ticketOrNull(dao, kept).getID());
	}

	/**
	 * A missing ticket may come back as null or as a ticket with ID -1, and both are reported here
	 * as null.
	 */
	private Ticket ticketOrNull(TicketDao dao, long id)
	{
		Ticket ticket = dao.getTicket(id, _admin);
		return ticket == null || ticket.getID() == -1 ? null : ticket;
	}
}
