package com.fentenia.server.servlets;

import com.fentenia.data.User;
import com.fentenia.server.DaoManager;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Base of the help-desk servlets: the logged-in user and the customer come from the session the
 * login put them in (USER_NAME, USER_CUSTOMER_ID, CUSTOMER_ID).
 */
@SuppressWarnings("serial")
public class ServletBase extends HttpServlet {
	protected static Log _logger = LogFactory.getLog(ServletBase.class);

	/**
	 * The session's user, or null when there is no session or no login in it.
	 */
	protected User getUser(HttpServletRequest req) throws UnsupportedEncodingException {
		HttpSession session = req.getSession(false);
		if (session == null)
			return null;
		String userName = (String) session.getAttribute("USER_NAME");
		Long customerID = (Long) session.getAttribute("USER_CUSTOMER_ID");
		if (customerID == null)
			return null;
		return DaoManager.getInstance().getUserDao(customerID).getUser(userName);
	}

	/**
	 * The customer the session works on, or -1 without one.
	 */
	protected long getCustomerID(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		if (session == null)
			return -1;
		Long customerID = (Long) session.getAttribute("CUSTOMER_ID");
		return customerID != null ? customerID : -1;
	}
}
