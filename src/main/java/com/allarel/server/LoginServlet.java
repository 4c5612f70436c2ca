/*
 * Authenticates a desktop user from the posted username, password and customerID and, on success,
 * opens a session and redirects into the desktop. When a session already carries USER_NAME, the
 * stored user of that name is checked against the posted values instead of logging in again. Each
 * failure path sets errMsg and returns, so the finally block sends the browser back to its Referer
 * page.
 */
package com.allarel.server;

import com.common.server.CommonServlet;
import com.allarel.user.User;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class LoginServlet extends HttpServlet implements ServiceConstant{
	
	static Log _logger = LogFactory.getLog(LoginServlet.class);

	public static final String WRONG_USER_PASSWORD="Wrong user name or password";

	public void doPost(final HttpServletRequest request, final HttpServletResponse response){

		final String username = request.getParameter("username");
		final String password = request.getParameter("password");
		response.addCookie(new Cookie("user",username));
		String errMsg = null;
		try{
			// Blank or missing credentials fail before any lookup; the return still runs the
			// finally block.
			if(username == null || username.trim().length() == 0 ||
					password == null || password.trim().length() == 0){
				errMsg = WRONG_USER_PASSWORD;
				return;
			}

			final long customerID;
			try{
				// parseLong throws NumberFormatException for a null as well as a non-numeric
				// customerID, so both fail the same way.
				customerID = Long.parseLong(request.getParameter("customerID"));
			}catch(NumberFormatException e){
				errMsg = WRONG_USER_PASSWORD;
				return;
			}

			try {
				HttpSession session = request.getSession(false);
				// An existing session passes only when password, name and customer ID all equal
				// those of the stored user; nothing on the session is changed.
				if(session != null && session.getAttribute("USER_NAME") != null){
					String name = (String)session.getAttribute("USER_NAME");
					User user = DaoManager.getInstance().getCustomerDao().getUserByName(name, customerID);
					if(user != null ){
						if(user.getPassword().equals(password) && username.equals(user.getName()) && customerID == user.getCustomerID()){
							response.sendRedirect("/desktop");
							return;
						}else{
							_logger.info("user mismatched:" +user.getName() + "; customer ID:" + user.getCustomerID());
							errMsg = WRONG_USER_PASSWORD;
							return;
						}
					}else{
						errMsg = WRONG_USER_PASSWORD;
						return;
					}
				}else{
					_logger.debug("No such session");
				}

				User u = new User();
				u.setName(username);
				u.setPassword(password);
				u.setCustomerID(customerID);
				
				User user = DaoManager.getInstance().getCustomerDao().login(u);
				if(user == null){
					errMsg = WRONG_USER_PASSWORD;
					return;
				}
					
				// Unlicensed editions only accept users of role 0
				if(!CommonServlet.isLicensedEdition() && user.getRole()!=0) {
					// errMsg stays null on this path, so the reply is this text and not a
					// redirect.
					response.getWriter().println("Invalid User. ");
					response.flushBuffer();
					return;
				}
				
				long id = user.getCustomerID();
				session = CommonServlet.createSession(request);
				u.setSessionTimeout(1000*session.getMaxInactiveInterval());
				session.setAttribute("USER_NAME", user.getName());
				session.setAttribute("CUSTOMER_ID", id);
				session.setAttribute("USER_CUSTOMER_ID", id);
				
				String addr = request.getRemoteAddr();
				session.setAttribute("IP_ADDRESS", addr);
				if(!addr.startsWith("125.")){
					_logger.info("Desktop logged in. Name:"+ user.getName()+"; IP_ADDR:" +addr+"; Time: " + (new Date())+"; User-Agent:"+request.getHeader("User-Agent"));
				}
				
				// Customer ID 0 goes to the desktop root; any other ID rides along as cid, e.g.
				// customer 42 lands on /desktop/index.html?cid=42.
				if(id==0){
					response.sendRedirect("/desktop/");
				}else{
					response.sendRedirect("/desktop/index.html?cid="+user.getCustomerID());
				}
				return;
			} catch (Exception e) {
				_logger.error("", e);
				try {
					response.sendRedirect("/desktop");
				} catch (IOException e1) {
					_logger.error("", e1);
				}
			}
		}finally{
			// On a login error, send the user back to the referring page
			if(errMsg!=null){
				String referer = request.getHeader("Referer");
				_logger.info("Login Referer url: " + referer);
				// Without a Referer header a failed login gets no redirect at all.
				if(referer != null){
					try{
						response.sendRedirect(referer);
					}catch(IOException e){}
				}
			}
		}
	}

}
