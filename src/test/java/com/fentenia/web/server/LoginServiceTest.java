package com.fentenia.web.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.common.server.Dao;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerTestBase;
import com.fentenia.util.SimpleEncrypt;

/**
 * Setting a password from a mail link (HelpDesk act=web-client and act=reset-password): the form's
 * resetPassword is taken for the account whose link this browser session checked, and for no other.
 */
public class LoginServiceTest extends ServerTestBase
{
	private static final String MD5 = "5f4dcc3b5aa765d61d8327deb882cf99";

	@Test
	public void passwordIsSetOnlyThroughACheckedLink() throws Exception
	{
		_db.execute("INSERT INTO user_t (id_c, name_c, customer_id_c, role_c, validated_c) VALUES (601, 'carl', 0, 3, 0)",
				"INSERT INTO fm_user_email (id_c, customer_id_c, user_id_c, email_c, primary_c, validated_c) VALUES (602, 0, 601, 'carl@example.com', 1, 0)");
		Map<String, Object> admin = new HashMap<String, Object>();
		admin.put("USER_NAME", "admin");
		admin.put("USER_CUSTOMER_ID", 0L);
		// the technician's web-client link for the ticket's creator (ReplyTicketPanel)
		String url = withSession(new LoginServiceImpl(), admin).getResetPasswordURL(DaoManager.getInstance().getUserDao(0).getUser("carl"));
		String k = URLDecoder.decode(url.substring(url.indexOf("&k=") + 3), "UTF-8");

		LoginServiceImpl browser = withSession(new LoginServiceImpl(), new HashMap<String, Object>());
		assertNull(browser.resetPassword("carl", 0, MD5, MD5));
		User carl = browser.checkWebClientAccess(k);
		assertNotNull(browser.resetPassword(carl.getName(), 0, MD5, MD5));
		assertEquals(MD5, DaoManager.getInstance().getUserDao(0).getUser("carl").getPassword());

		// the forgotten-password mail's link
		long now = System.currentTimeMillis();
		Dao.setProperty("RP_601", "T_" + now);
		String[] p = browser.checkResetPassword(SimpleEncrypt.getInstance().strCode("carl@example.com\t0\t" + now));
		assertNotNull(browser.resetPassword(p[0], Long.parseLong(p[1]), MD5, MD5));
	}
}
