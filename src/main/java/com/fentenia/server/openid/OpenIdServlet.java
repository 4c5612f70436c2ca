/*
 * Signs visitors in through an OpenID provider and registers them as users of a customer site, in
 * two requests handled by doGet. A request carrying op=Google or op=Yahoo opens an association,
 * saves the MAC key, endpoint alias and customer URL in the HTTP session, and redirects to the
 * provider. The provider then calls back with no op. That request checks the nonce, rebuilds the
 * authentication from the saved session values, adds the user, fills the login session and
 * redirects to the help desk page. init must run first, since it builds the shared OpenIdManager.
 */
package com.fentenia.server.openid;

import com.common.server.CommonServlet;
import com.common.server.CustomerDao;
import com.common.server.Dao;
import com.common.server.ServiceCommonConstant;
import com.common.utils.TimedCache;
import com.fentenia.data.Customer;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.expressme.openid.Association;
import org.expressme.openid.Authentication;
import org.expressme.openid.Endpoint;
import org.expressme.openid.OpenIdException;
import org.expressme.openid.OpenIdManager;

@SuppressWarnings("serial")
public class OpenIdServlet extends HttpServlet implements ServiceCommonConstant
{
    /**
     * The log is shared by every instance of the servlet.
     */
    static Log                _logger = LogFactory.getLog(OpenIdServlet.class);
    /**
     * Built once in init and used by both request phases.
     */
    private OpenIdManager     manager;

    @Override
    public void init() throws ServletException
    {
        super.init();
        
        try
        {
            String siteServer = Dao.getProperty("site.server");
            String sitePort = Dao.getProperty("site.port");
            
            // The realm is made from the site.server and site.port properties. The return URL adds
            // the context path and this servlet's name, so the provider sends the user back to
            // this servlet, where op is absent.
            String realm = "http://" + siteServer + ":" + sitePort;
            String returnTo = realm + getServletContext().getContextPath() + "/" + getServletName();
            manager = new OpenIdManager();
            manager.setRealm(realm);
            manager.setReturnTo(returnTo);
        }
        catch (NamingException e)
        {
            _logger.error("", e);
            throw new ServletException(e);
        }
        catch (SQLException e)
        {
            _logger.error("", e);
            throw new ServletException(e);
        }
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // An absent op marks the provider's callback, and any other value starts a login.
        String op = req.getParameter("op");
        
        if (op == null)
        {
            // Get response of User-agent:
            verifyNonce(req.getParameter("openid.response_nonce"));
            HttpSession htSession = req.getSession();
            // These values were saved by the op branch. They must come from the same HTTP session,
            // or the authentication cannot be checked.
            byte[] mac = (byte[]) htSession.getAttribute("openid_mac");
            String openid_alias = (String) htSession.getAttribute("openid_alias");
            String siteName = (String) htSession.getAttribute("c");
            // get authentication:
            Authentication authentication = manager.getAuthentication(req, mac, openid_alias);

            // The customer URL saved as "c" in the first request selects which customer the new
            // user belongs to.
            Customer customer = DaoManager.getInstance().getCustomerDao().getCustomerByURL(siteName);
            
            if (customer == null)
            {
                resp.setContentType("text/html; charset=UTF-8");
                resp.getWriter().println("Invalid customer.");
                return;
            }
            
            //Build the user:
            User user = createUser(authentication, customer);
            
            // create the user:
            try
            {
                DaoManager.getInstance().getUserDao(customer.getId()).addUser(user, null);
            }
            catch (Exception e)
            {
                // A failed insert is logged at info level and the login continues with the built
                // user.
                _logger.info(e.getMessage());
            }
            
            //Build info:
            HttpSession session = CommonServlet.createSession(req);
            session.setAttribute("CUSTOMER_ID", user.getCustomerID());
            session.setAttribute("USER_CUSTOMER_ID", user.getCustomerID());
            session.setAttribute("USER_NAME", user.getName());
            session.setAttribute("IP_ADDRESS", req.getRemoteAddr());
                       
            try
            {
                // Both the customer's and the user's last-login records are updated. Naming or SQL
                // failures are only logged, so the redirect still happens.
                CustomerDao.getInstance().updateLastLogin(user.getCustomerID());
                DaoManager.getInstance().getUserDao(user.getCustomerID()).updateLastLogin(user.getId());
            }
            catch (NamingException e)
            {
                _logger.error("", e);
            }
            catch (SQLException e)
            {
                _logger.error("", e);
            }
            //Redirect home page
            resp.sendRedirect("helpdesk.html?c="+siteName);
        }
        else
        {
            // init OP: google or yahoo:
            if (op.equals("Google") || op.equals("Yahoo"))
            {
                Endpoint endpoint = manager.lookupEndpoint(op);
                // The association's raw MAC key is kept in the session so the callback can pass it
                // to getAuthentication.
                Association association = manager.lookupAssociation(endpoint);
                req.getSession().setAttribute("openid_mac", association.getRawMacKey());
                req.getSession().setAttribute("openid_alias", endpoint.getAlias());
                String customerUrl = req.getParameter("c");
                req.getSession().setAttribute("c", customerUrl);
                resp.sendRedirect(manager.getAuthenticationUrl(endpoint, association));
            }
            else
            {
                // Any op other than these two exact, case-sensitive names is rejected.
                throw new ServletException("Unsupported OP: " + op);
            }
        }
    }

    /*
     * Create user information for open id user
     */
    private User createUser(Authentication auth, Customer customer)
    {
        // The email from the provider is used both as the login name and as the email, and the
        // user is marked validated at role 3.
        User user = new User();
        user.setCustomerID(customer.getId());
        user.setRole(3);
        user.setName(auth.getEmail());
        user.setDisplayName(auth.getFullname());
        user.setEmails(auth.getEmail());
        user.setValidated(true);
        return user;
    }

    /**
     * Verify if a nonce is valid.
     * Throw OpenIdException if invalid nonce.
     */
    private void verifyNonce(String nonce) {
        // A nonce needs at least 20 characters, so substring(0, 19) in parseNonceTime cannot fail.
        // For example, if the nonce time is 10:00 and now is 10:30, the difference is 1,800,000
        // ms, which is within 3,600,000 and accepted. The nonce is then stored until 12:00.
        if (nonce==null || nonce.length()<20)
            throw new OpenIdException("Verify failed.");
        long t = parseNonceTime(nonce);
        if (Math.abs(System.currentTimeMillis() - t) > 3600000) // allow one hour error
            throw new OpenIdException("Bad nonce time.");
        if (isNonceStored(nonce))
            throw new OpenIdException("Verify nonce failed.");
        // The nonce is kept until two hours after its own time. It is only accepted within one
        // hour of that time, so a replay inside that window still finds it stored and is rejected.
        storeNonce(nonce, t + 7200000); // save nonce, expires in 2 hours
    }

    /**
     * Seen nonces are held in memory by this servlet instance and dropped once their expiry
     * passes.
     */
    private TimedCache<String> nonceDb = new TimedCache<String>();
    
    /**
     * Check if a nonce is already stored.
     */
    private boolean isNonceStored(String key) {
        return nonceDb.get(key) != null;
    }
    
    /**
     * Save nonce.
     */
    private void storeNonce(String key, long expires) {
    	nonceDb.put(key, key, expires);
    }
    
    /**
     * Parse time from nonce string.
     */
    private long parseNonceTime(String nonce) {
        try {
            // The first 19 characters hold the date and time. Appending "+0000" makes the
            // formatter read them as UTC.
            String s = nonce.substring(0, 19) + "+0000";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            return sdf.parse(s).getTime();
        } catch (ParseException e) {
            throw new OpenIdException("Bad nonce time.");
        }
    }
}
