/*
 * Authenticates a login form post, then redirects. The first phase finds the customer from the
 * request, looks up the named user in that customer's user store and checks the password. On
 * success it swaps any existing session for a new one holding the customer ID, user name and
 * client address. Failures in this phase only set loginError. The second phase runs after either
 * outcome: it redirects on success, or it returns a page that steps the browser back.
 */
package com.fentenia.server.servlets;

import com.common.client.data.Customer;
import com.common.client.data.HostedEdition;
import com.common.server.CommonServlet;
import com.common.server.Dao;
import com.fentenia.data.User;
import com.fentenia.server.CustomerDao;
import com.fentenia.server.DaoManager;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class LoginServlet extends ServletBase
{
	public void doPost(HttpServletRequest req, HttpServletResponse resp) 
	{
		String userName = req.getParameter("user_name");
		String password = req.getParameter("user_password");
		String urlTail = null;
		// With no customer found, customerId stays 0 and urlTail stays null, so the lookup uses
		// the user store for ID 0 and no "?c=" suffix is added.
		Customer customer = CustomerDao.getCustomer(req);
		long customerId = 0;
		if(customer != null)
		{
			customerId = customer.getId();
			urlTail = customer.getUrlTail();
		}
		String loginError = null;
		_logger.info("User sent login: " + userName + "; customerID:" + customerId);
		User user = null;
		try
		{
			user = DaoManager.getInstance().getUserDao(customerId).getUser(userName);
			if(user == null)
			{
				loginError = "user_not_exists";
				_logger.info("User does not exist: " + userName + "; IP:" + req.getRemoteAddr());
			}
			// Guarded by user != null, so at most one reason is set, and loginError stays null
			// only when the user exists and the password matches.
			if(user != null && !password.equals(user.getPassword()))
			{
				loginError = "password_error";
				_logger.info("Wrong password tried for user: " + userName + "; IP:" + req.getRemoteAddr());
			}
			if(user != null && loginError == null)
			{
				// Dropping the previous session first keeps an earlier login's attributes out of
				// the new authenticated session.
				HttpSession session = req.getSession(false);
				if(session != null)
				{
					session.invalidate();
				}
				session = CommonServlet.createSession(req);
				// getMaxInactiveInterval is in seconds and the user gets milliseconds, e.g. 1800
				// becomes 1800000.
				user.setSessionTimeout(1000 * session.getMaxInactiveInterval());
				session.setAttribute("CUSTOMER_ID", user.getCustomerID());
				session.setAttribute("USER_CUSTOMER_ID", user.getCustomerID());
				session.setAttribute("USER_NAME", user.getName());
				session.setAttribute("IP_ADDRESS", req.getRemoteAddr());
			}
		}catch(Exception e)
		{
			loginError = "login_error";
			_logger.error("LoginServlet login error.", e);
		}
		try
		{
			String siteServer = Dao.getProperty("site.server");
			String sitePort = Dao.getProperty("site.port");
			if(loginError == null)
			{
				String ipAddress = req.getRemoteAddr();
				_logger.info("Helpdesk logged in. ; IP_ADDR:" + ipAddress + "; Time: " + 
						new Date() + "; User-Agent:" + req.getHeader("User-Agent"));
				boolean online = siteServer != null && sitePort != null;
				String redirectTo;
				if(online)
					redirectTo = "vellelor.html";
				else
					redirectTo = "helpdesk.html";
				if(!StringUtils.isEmpty(urlTail))
					redirectTo += "?c=" + urlTail;
				com.common.server.CustomerDao.getInstance().updateLastLogin(customerId);
				DaoManager.getInstance().getUserDao(customerId).updateLastLogin(user.getId());
				if(CommonServlet.getConfig().isHostedEdition())
				{
					Customer customer_ = DaoManager.getInstance().getCustomerDao().getCustomer(customerId);
					HostedEdition customerEdition = HostedEdition.getEdition(customer_
							.getEdition());
					// Editions that support SSL, and requests without a urlTail, get the relative
					// redirect; the rest go to an absolute http URL on this host.
					if(customerEdition.supportSSL() || urlTail == null)
						resp.sendRedirect(redirectTo);
					else
					{
						String sitePort_ = "";
						if(!"80".equals(sitePort))
							sitePort_ = ":" + sitePort;
						String newRedirect = "http://" + req.getServerName() + 
								sitePort_ + "/desktop/helpdesk.html";
						if(!StringUtils.isEmpty(urlTail))
							newRedirect += "?c=" + urlTail;
						resp.sendRedirect(newRedirect);
					}
				}
				else
					resp.sendRedirect(redirectTo);
			}
			else
			{
				resp.setContentType("text/html");
				resp.getWriter().write("<html><head><script style='text/javascript'>history.go(-1)</script></head><body></body></html>");
			}
		}catch(Exception e)
		{
			_logger.error("LoginServlet login error 2.", e);
			try
			{
				// Once the response is committed no status can be set, so the exception is then
				// only logged.
				if(!resp.isCommitted())
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}catch(IOException ioe)
			{
				_logger.error("LoginServlet could not send error response.", ioe);
			}
		}
	}
}
