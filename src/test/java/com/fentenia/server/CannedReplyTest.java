/*
 * Checks that canned replies are filtered by both customer and user. Of three rows, only the one
 * with customer 7 and user 10 comes back from the user DAO of customer 7. The test makes its own
 * database instead of extending ServerTestBase, and drops it in finally even when an assertion
 * fails.
 */
package com.fentenia.server;

import static org.junit.Assert.assertEquals;

import com.common.server.TestDatabase;
import com.fentenia.data.CannedReply;
import com.fentenia.data.User;

import java.util.List;

import org.junit.Test;

public class CannedReplyTest
{
	@Test
	public void userGetsOnlyTheCannedRepliesHeKeepsForHisCustomer() throws Exception
	{
		TestDatabase db = TestDatabase.create();
		try
		{
			db.execute("INSERT INTO fm_canned_reply (id_c, customer_id_c, user_id_c, title_c, reply_c) VALUES"
					+ " (1, 7, 10, 'Thanks', 'Thank you for your patience.'), (2, 7, 11, 'Other', 'Not his'),"
					+ " (3, 8, 10, 'Elsewhere', 'Another customer')");
			User user = new User(10, "agent");
			List<CannedReply> replies = DaoManager.getInstance().getUserDao(7).getCannedReplies(user);
			assertEquals(1, replies.size());
			assertEquals(1, replies.get(0).getID());
			assertEquals("Thanks", replies.get(0).getTitle());
			assertEquals("Thank you for your patience.", replies.get(0).getReply());
		}
		finally
		{
			db.drop();
		}
	}
}
