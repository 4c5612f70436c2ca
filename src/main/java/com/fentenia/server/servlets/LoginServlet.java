/*
 * Handles a login form post by checking the user_name and user_password parameters against the
 * user stored for the customer that the request resolves to. On success the old session is
 * replaced by a new one that keeps its attributes and gains the user name, both customer IDs and
 * the caller's IP. The customer's end-user web client preference is then read, and it steers the
 * redirect chosen in the second phase. That phase also records the last login, or, on any failure,
 * sends the browser one step back in its history. An exception in the first phase becomes
 * "login_error", and one in the second becomes a 500 if the response is not yet committed.
 */
package com.fentenia.server.servlets;

import com.common.client.data.Customer;
import com.common.client.data.HostedEdition;
import com.common.server.CommonServlet;
import com.common.server.Dao;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.User;
import com.fentenia.server.CustomerDao;
import com.fentenia.server.DaoManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class LoginServlet extends ServletBase 
{
    public static final String CONTINUE_URL_PARAM = "continueURL";
    
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        String userName = request.getParameter("user_name");
        String userPassword = request.getParameter("user_password");
        String urlTail = null;
        // Stays 0 when the request resolves to no customer, and the user lookup and last-login
        // updates then use 0.
        long customerID = 0;
        
        Customer customer = CustomerDao.getCustomer(request);
        if (customer != null)
        {
            customerID = customer.getId();
            urlTail = customer.getUrlTail();
        }
               
        String errorMessage = null;
        
        _logger.info("User sent login: " + userName + "; customerID:" + customerID);
        
        User user = null;
        String redirectURL = null;
        
        String webClient = "gwt";
        
        try
        {
           // A failed lookup or DAO error lands in the catch below, which turns it into
           // "login_error" like any other failure.
           user = DaoManager.getInstance().getUserDao(customerID).getUser(userName);
           
           if (user == null)
           {
               errorMessage = "user_not_exists";
               _logger.info("User does not exist: " + userName + "; IP:" + request.getRemoteAddr());
           }

           // Checked only for an existing user, so a missing user keeps "user_not_exists" rather
           // than being overwritten.
           if (user != null && !passwordMatches(userPassword, user.getPassword()))
           {
               errorMessage = "password_error";
               _logger.info("Wrong password tried for user: " + userName + "; IP:" + request.getRemoteAddr());
           }
           
           if (user != null && errorMessage == null)
           {
               // Passing false avoids creating a session just to copy it, so a first visit starts
               // with an empty attribute map.
               HttpSession session = request.getSession(false);
               
               Map<String, Object> attributes = new HashMap<String, Object>();
               if (session != null)
               {
                   Enumeration<?> names = session.getAttributeNames();
                   while (names.hasMoreElements())
                   {
                       String name = (String) names.nextElement();
                       attributes.put(name, session.getAttribute(name));
                   }
                   // The attributes are copied out before invalidation because they can no longer
                   // be read afterwards; the new session then gets a fresh id while keeping values
                   // such as continueURL.
                   session.invalidate();
               }
               
               session = CommonServlet.createSession(request);
               for (Map.Entry<String, Object> entry : attributes.entrySet())
               {
                   session.setAttribute(entry.getKey(), entry.getValue());
               }
               redirectURL = (String)session.getAttribute(LoginServlet.CONTINUE_URL_PARAM);
              
               // getMaxInactiveInterval is in seconds and the user's timeout is in milliseconds,
               // so 1800 seconds gives 1,800,000.
               user.setSessionTimeout(1000 * session.getMaxInactiveInterval());
               // Both keys get the user's own customer ID; ServletBase reads USER_CUSTOMER_ID to
               // find the user and CUSTOMER_ID as the customer being worked on.
               session.setAttribute("CUSTOMER_ID", user.getCustomerID());
               session.setAttribute("USER_CUSTOMER_ID", user.getCustomerID());
               session.setAttribute("USER_NAME", user.getName());
               session.setAttribute("IP_ADDRESS", request.getRemoteAddr());
               
               PrefGlobal pref = DaoManager.getInstance().getPrefDao(user.getCustomerID()).getPrefCustomer();
               if (pref != null && pref.getPrefGeneral() != null && pref.getPrefGeneral().getEndUserWebClient() != null)
               {
                   webClient = pref.getPrefGeneral().getEndUserWebClient();
               }   
               
           }
        }
        catch(Exception e)
        {
            _logger.error("LoginServlet login error.", e);
            errorMessage = "login_error";
        }

        try
        {
            String server = Dao.getProperty("site.server");
            String port = Dao.getProperty("site.port");
            
            if (errorMessage == null)
            {
                String ip = request.getRemoteAddr();
                
                _logger.info("Helpdesk logged in. ; IP_ADDR:" + ip + "; Time: " + new Date() + "; User-Agent:" + request.getHeader("User-Agent"));
                
                
                // When both site.server and site.port are set, struts end users go to
                // eduser/home.do and everyone else goes to vellelor.html; otherwise everyone goes
                // to helpdesk.html.
                boolean b = ( server != null && port != null);
                
                boolean jumpToStruts = ("struts".equals(webClient) && user.isEndUser());
                
                String redirection = b? (jumpToStruts ? "eduser/home.do" : "vellelor.html" ) : "helpdesk.html";
                if (!StringUtils.isEmpty(urlTail)) redirection = redirection + "?c=" + urlTail;
                // The locale is joined with '&' if a '?' is already present, so tail "abc" and
                // language "en" give "vellelor.html?c=abc&locale=en".
                if (user.getLanguage() != null) redirection = redirection + (redirection.indexOf("?") > 0 ? "&locale="+user.getLanguage() :  "?locale="+user.getLanguage());
               
                com.common.server.CustomerDao.getInstance().updateLastLogin(customerID);
                DaoManager.getInstance().getUserDao(customerID).updateLastLogin(user.getId());
                
                if (CommonServlet.getConfig().isHostedEdition())
                {
                    // The customer is reloaded here only to read its edition, which decides
                    // whether SSL is supported.
                    Customer newCustomer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
                    short edition = newCustomer.getEdition();
                    
                    boolean isSslEnabled = HostedEdition.getEdition(edition).supportSSL();
                    
                    if (!isSslEnabled && urlTail != null)
                    {
                        String portNumber = "";
                        if (!"80".equals(port))
                            portNumber = ":" + port;
                        String url = "http://" + request.getServerName() + portNumber + "/desktop/helpdesk.html";
                        if (!StringUtils.isEmpty(urlTail)) url = url + "?c=" + urlTail;
                        if (user.getLanguage() != null) url = url + (url.indexOf("?") > 0? "&locale="+user.getLanguage() :  "?locale="+user.getLanguage());
                        
                        // In this branch a stored continueURL always wins, whereas the other
                        // branches follow it only for struts end users.
                        if (redirectURL != null)
                        {
                            response.sendRedirect(redirectURL);
                        }
                        else
                        {
                             response.sendRedirect(url); 
                        }
                        
                        return;
                    }
                    else 
                    {
                        if (redirectURL != null && jumpToStruts)
                        {
                            response.sendRedirect(redirectURL);
                        }
                        else
                        {
                             response.sendRedirect(redirection);
                        }
                        return;
                    }
                }
                else
                {
                    if (redirectURL != null && jumpToStruts)
                    {
                        response.sendRedirect(redirectURL);
                    }
                    else
                    {
                         response.sendRedirect(redirection);
                    }
                    
                }
            }
            else
            {
                // The specific error text is not sent; the script simply returns the browser to
                // the page that posted the form.
                response.setContentType("text/html");
                response.getWriter().write("<html><head><script style='text/javascript'>history.go(-1)</script></head><body></body></html>");
            }
            
        }
        catch(Exception e)
        {
            _logger.error("LoginServlet login error 2.", e);
            try
            {
                // After a redirect or a written page the response is committed, and sendError
                // would then throw IllegalStateException.
                if (!response.isCommitted())
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            catch (IOException ioe)
            {
                _logger.error("LoginServlet could not send error response.", ioe);
            }
        }
    }
    
    private static boolean passwordMatches(String given, String stored)
    {
        // A missing parameter or stored password counts as a mismatch instead of throwing.
        if (given == null || stored == null)
            return false;
        Charset utf8 = Charset.forName("UTF-8");
        // Both strings are compared as UTF-8 bytes, and arrays of different lengths never match.
        return MessageDigest.isEqual(given.getBytes(utf8), stored.getBytes(utf8));
    }
}
