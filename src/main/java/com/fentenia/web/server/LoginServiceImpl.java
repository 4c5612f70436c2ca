/*
 * Handles the account and session side of the help desk: password login and logout, session
 * checks, registration of users and customers, validation and reset links, and the initial data
 * the client loads at start. A logged-in state is kept in the HTTP session as the USER_NAME and
 * USER_CUSTOMER_ID attributes, and checkLogin reads them back. Emailed links carry a
 * SimpleEncrypt-coded, tab-separated string. checkResetPassword and checkWebClientAccess decode it
 * and record the account in the session under RESET_PASSWORD, and resetPassword accepts only that
 * account, once.
 */
package com.fentenia.web.server;

import com.common.client.data.AppEdition;
import com.common.client.data.ClientException;
import com.common.client.data.SMTPSettings;
import com.common.client.data.Site;
import com.common.client.data.TimeZoneData;
import com.common.client.data.UserEmail;
import com.common.server.CommonServlet;
import com.common.server.CustomerDao;
import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.MailSender;
import com.common.server.ServerUtils;
import com.common.utils.StringUtils;
import com.fentenia.data.Customer;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.InitialData;
import com.fentenia.data.MailBox;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerSettings;
import com.fentenia.server.TicketFile;
import com.fentenia.server.mail.EmailEngine;
import com.fentenia.util.SimpleEncrypt;
import com.fentenia.web.client.LoginService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoginServiceImpl extends RemoteServiceBase implements LoginService
{    
    /**
     * Compares the password with the stored one for that name within the given customer, then
     * replaces any current session with a new one holding the user. It returns a coded
     * "customerID\tname\tpassword" string. A null argument, an unknown name or a mismatched
     * password returns null; a suspended user gets a ClientException.
     */
    public String login(User user) throws Exception
    {
        if( user == null )
            return null;
                
        try
        {
            String userName = user.getName();
            String password = user.getPassword();
            _logger.info("Login user name:" + userName + "; customerID:" + user.getCustomerID());

            User dbUser = DaoManager.getInstance().getUserDao(user.getCustomerID()).getUser(userName);
            if( dbUser == null )
            {
                _logger.info("User doesn't exist:" + userName);
                return null;
            }

            // Not yet validated users may still have a stored password that is not MD5 hashed
            if( dbUser.isValidated() == false )
            {
                try
                {
                    // A stored value whose length is not 32 is treated as not yet hashed and is
                    // hashed before the comparison. Only the loaded copy changes here; nothing is
                    // written back.
                    if(dbUser.getPassword().length() != 32 )
                        dbUser.setPassword(DaoManager.getInstance().getUserDao(dbUser.getCustomerID()).toMD5(dbUser.getPassword()));
                }
                catch (NoSuchAlgorithmException e)
                {
                    _logger.error("", e);
                }
            }

            if (!password.equals(dbUser.getPassword()))
            {
                _logger.info("User's passwords do not match. User:" + userName);
                return null;
            }

            // Drop any existing session
            HttpSession session = getThreadLocalRequest().getSession(false);
            if(session != null)
            {
                // This runs before the suspension check, so a suspended user who tries to log in
                // also loses any session they already had.
                session.invalidate();
            }

            // Check whether user is suspended or not
            if(dbUser.isSuspended())
            {
                throw new ClientException(ServerUtils.createErrorMessage("user", "suspended"));
            }

            String ip = getThreadLocalRequest().getRemoteAddr();

            HttpServletRequest servletRequest = this.getThreadLocalRequest();
            session = CommonServlet.createSession(servletRequest);

            // Insert user into session
            session.setAttribute("CUSTOMER_ID", dbUser.getCustomerID());
            // checkLogin compares USER_CUSTOMER_ID with the customer it is asked about, so a
            // session cannot be used under another customer.
            session.setAttribute("USER_CUSTOMER_ID", dbUser.getCustomerID());
            session.setAttribute("USER_NAME", dbUser.getName());
            session.setAttribute("IP_ADDRESS", ip);

            // Update last login
            CustomerDao.getInstance().updateLastLogin(dbUser.getCustomerID());
            // Both the customer's and the user's last-login times are updated on each successful
            // login.
            DaoManager.getInstance().getUserDao(dbUser.getCustomerID()).updateLastLogin(dbUser.getId());
            // webClientAccess returns the same tab-separated form, so both give the client the
            // same kind of token.
            return SimpleEncrypt.getInstance().strCode(dbUser.getCustomerID() + "\t" + dbUser.getName() + "\t" + dbUser.getPassword());
        } 
        catch(ClientException ex)
        {
            // ClientException is rethrown without logging so its message reaches the client as it
            // is. Other exceptions are logged first and then rethrown.
            throw ex;
        }
        catch (Exception ex)
        {
            _logger.error("Error occurred in login.", ex);
            throw ex;
        }
        
    }
    
    /**
     * Returns the session's user only when the session belongs to the given customer. A session of
     * another customer, or of a user no longer found, is invalidated and null is returned. With no
     * session or no user name, a blank User carrying only the remote IP is returned instead of
     * null.
     */
    public User checkLogin(long customerID)
    {
        HttpSession session = this.getThreadLocalRequest().getSession(false);
        if(session != null)
        {
            String userName = (String) session.getAttribute("USER_NAME");
            if(userName != null)
            {
                if(customerID != (Long)session.getAttribute("USER_CUSTOMER_ID"))
                {
                    session.invalidate();
                    return null;
                }
                User user = DaoManager.getInstance().getUserDao(customerID).getUser(userName);
                if(user == null)
                {
                    session.invalidate();
                    return null;
                }
                else
                {
                    // The session timeout is in seconds and is sent in milliseconds, so 1800
                    // becomes 1800000.
                    user.setSessionTimeout(session.getMaxInactiveInterval() * 1000);
                    return user;
                }
            }
        }

        // No logged in user - send back an empty user instance with just the IP address
        User userWithIp = new User();
        userWithIp.setRemoteIP(this.getThreadLocalRequest().getRemoteAddr());
        return userWithIp;
    }

    public User checkLogin(String authenticationToken)
    {
        // Returns the user named in the current session, with the customer taken from the session
        // as well. Without a session or a user name in it, the result is null.
        HttpSession session = this.getThreadLocalRequest().getSession(false);
        if(session != null)
        {
            String userName = (String) session.getAttribute("USER_NAME");
            if(userName != null)
            {
                long customerID = (Long)session.getAttribute("USER_CUSTOMER_ID");
                return DaoManager.getInstance().getUserDao(customerID).getUser(userName);
            }
        }
        
        return null;
    }

	public User registerUser(User user) throws Exception
	{
        try
        {
            // A missing or blank name returns null. A user without a primary email address throws
            // "no_email", and an email domain the customer's preferences reject throws
            // "not_allowed".
            if (user == null || user.getName() == null || user.getName().trim().length() == 0)
                return null;
            
            if(user.getPrimaryEmail() == null || user.getPrimaryEmail().getEmail() == null)
                throw new Exception("no_email");
            
            Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(user.getCustomerID());
            if (customer == null)
                return null;
            
            // Check whether allow email domain
            if(!DaoManager.getInstance().getPrefDao(customer.getId()).emailAllowed(user.getPrimaryEmailAccount()))
                throw new Exception("not_allowed");
            
            // Add user 
            User returnUser = DaoManager.getInstance().getUserDao(customer.getId()).addUser(user, null);
            // A null result from the DAO is returned as is, and no mail is sent.
            if(returnUser == null)
                return returnUser;
            
            // get smtp settings.
            SMTPSettings st = null;
            try 
            {
                List<SMTPSettings> sts = DaoManager.getInstance().getEmailDao(customer.getId()).getSMTPs(false);
                // The first of the customer's own SMTP settings is used; the server-wide primary
                // SMTP is the fallback.
                if(sts != null && sts.size() != 0)
                {
                   st = sts.get(0);
                }   
                if(st == null)
                {
                    st = DaoManager.getInstance().getCustomerDao().getPrimarySMTP();
                }
                if(st == null)
                    throw new Exception("no_smtp");
                // A failed send throws, but the user has already been added at this point.
                if(EmailEngine.sendValidationMail(customer, returnUser, st, false) == false)
                    throw new Exception("failed_to_send_validate_mail");
            }
            catch (SQLException ex)
            {
                // SQLException while picking the SMTP is only logged, so the already added user is
                // still returned.
                _logger.error("", ex);                
            }
            
            return returnUser;
        }
        catch (Exception ex)
        {
            _logger.error("Error in registerUser", ex);
            throw ex;
        }
	}
	
	public String sendValidationMail(boolean force) throws Exception
	{
	        // Chooses the SMTP the same way registerUser does and passes force on to the mailer.
	        // Without a session user it returns null; otherwise it returns "no_smtp", "failed" or
	        // "succeed" instead of throwing.
	        try
	        {
	            User user = this.getUser();
	            if(user == null)
	                return null;
	            long customerID = this.getCustomerID(user);
	            Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
	            // get smtp settings.
	            SMTPSettings st = null;
	            List<SMTPSettings> sts = DaoManager.getInstance().getEmailDao(customerID).getSMTPs(false);
	            if(sts != null && sts.size() != 0)
	            {
	               st = sts.get(0);
	            }   
	            if(st == null)
	            {
	                st = DaoManager.getInstance().getCustomerDao().getPrimarySMTP();
	            }
	            if(st == null)
	                return "no_smtp";
	            if(EmailEngine.sendValidationMail(customer, user, st, force) == false)
	                return "failed";
	            return "succeed";
	        }
	        catch (Exception ex)
	        {
	            _logger.error("Error in sendValidationMail", ex);
	            throw ex;
	        }
	    }

	public User registerCustomer(Customer customer, User admin) throws Exception
	{
	    try
	    {
    		// Every new customer is given the same data source name.
    		customer.setDataSource("jdbc/ds");
    		if(CommonServlet.getConfig().isLicensed())
    		{
    			int count = CustomerDao.getInstance().getAdminCount();
    			// In licensed installations the number of administrators is capped. For example,
    			// with a maximum of 10 and 10 already present, registration throws
    			// "exceed_max_users".
    			if(count >= ServerSettings.getInstance().getMaxUserCount())
    				throw new Exception("exceed_max_users");
    		}
    
    		MailBox mbox = null;
    		if(CommonServlet.getConfig().isHostedEdition())
    		{
    		    // In the hosted edition the mailbox is created before the customer is stored, so a
    		    // failure here stops registration before anything is added. The mailbox is saved
    		    // further below, once the customer has an ID.
    		    mbox = createEmailAccountForCustomer(customer);
    		    if(mbox == null)
    		    {
    		        _logger.error("Couldn't create email account for customer:" + customer.getName());
    		        throw new Exception("hosted_config_mail_failed");
    		    }
    		}
    		
    		Customer newCustomer = DaoManager.getInstance().getCustomerDao().addCustomer(customer);
    		// An ID of -1 is treated like a null result, and registration stops without adding the
    		// admin.
    		if(newCustomer == null || newCustomer.getId() == -1)
    			return null;
    		
    		if(mbox != null)
    		{
        		// update mailbox
        		DaoManager.getInstance().getEmailDao(newCustomer.getId()).addEmail(mbox);
    		}
    		
    		// The admin is bound to the new customer's ID before being added, so the user lands
    		// under that customer.
    		admin.setCustomerID(newCustomer.getId());
    		User returnUser = DaoManager.getInstance().getUserDao(newCustomer.getId()).addUser(admin, null);
    		if(returnUser == null)
    			return returnUser;
    
    		// get smtp settings.
    		SMTPSettings st = DaoManager.getInstance().getCustomerDao().getPrimarySMTP();
    		if(st == null)
    		    throw new Exception("no_smtp");    
    		if(EmailEngine.sendValidationMail(customer, admin, st, true) == false)
    		    throw new Exception("failed_to_send_validate_mail");
    		    
    		return returnUser;
	    }
	    catch (Exception ex)
	    {
	        _logger.error("Error in registerCustomer", ex);
	        throw ex;
	    }
	}
	
	public InitialData getInitialData(String c, long user, String domain) 
	{
	    // Chooses the customer by URL tail c first, then by host domain, then by passing the user
	    // argument to getCustomer as a customer ID; with none of these it uses customer 0. The
	    // data stops at edition and site when no customer is found, and at the customer when
	    // checkLogin gives null; otherwise preferences, templates, views, rules, ticket types and
	    // labels are added.
	    InitialData data = new InitialData();
	    
	    data.edition = this.getAppEdition();
	    data.site = this.getSite();
	    
	    Customer customer = null;
	    
	    if (c != null)
	    {
            customer = this.getCustomerByURL(c);
        }
        else if (domain != null)
        {
            customer = this.getCustomerByHost(domain);
            
        }
        else if (user >= 0)
	    {
	        customer = this.getCustomer(user);
	    }	    
	    else
	    {
	        customer = this.getCustomer(0);
	    }
	    
	    if(customer == null)
	        return data;
	    
	    long customerId = customer.getId();
		data.customer = customer;
        
		data.user = checkLogin(customerId);
	    if(data.user == null) 
            return data;
    
		data.pref = this.getCustomerPref(customerId);
		data.isServiceExpired = this.serviceExpired();
        data.userPref = PrefServiceImpl.getPreferences(data.user, customerId);
        data.accountOrder = PrefServiceImpl.getAccountOrderStatic(customerId);
        data.templates = UserServiceImpl.getTicketTemplates(false, customerId, data.user);
        data.views = UserServiceImpl.getTicketViews(false, customerId, data.user);
        data.slaViews = TicketServiceImpl.getTicketRulesStatic(data.user, customerId, 0, 100, (short) 3);
        data.ticketTypes = TicketServiceImpl.getAllTicketTypes(customerId, data.user);
        data.labels = LabelServiceImpl.getLabels(customerId, data.user);
        
	    return data;
	}
	
	public AppEdition getAppEdition() 
	{
	    AppEdition edition = new AppEdition();
	    edition.setEdition(ServerSettings.getInstance().getEdition());
	    // The config properties are copied into a new HashMap, which is what the edition object
	    // receives.
	    edition.setProperties(new HashMap<String, String>((Map) CommonServlet.getConfig().getProperties()));
	    return edition;
	}
	
	public Customer getCustomer(long customerID) 
	{
		// Besides loading the customer, this fills in two values: a default time zone and the
		// priority alias.
		Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
		if(customer == null)
		    return null;
		
		if(customer.getTimeZoneData() == null || customer.getTimeZoneData().getId() == null)
		{
		    Calendar cal = Calendar.getInstance();
            TimeZoneData timeZone = new TimeZoneData();
		    // A missing time zone defaults to the server zone's offset, converted from
		    // milliseconds to minutes; 7200000 becomes 120.
		    timeZone.setOffset(cal.get(Calendar.ZONE_OFFSET)/60/1000);
		    customer.setTimeZoneData(timeZone);
		}
		
		// get priority alias
		try
            {
                // The priority alias is stored as the property "<customer id>.priority.alias" and
                // is applied only when present. Lookup errors are logged and the customer is still
                // returned.
                String pALias = Dao.getProperty(customer.getId() + ".priority.alias");
                if( pALias != null)
                {
                    customer.setPriorityAlias(pALias);
                }
            }
            catch (NamingException e)
            {
                _logger.error("", e);
            }
            catch (SQLException e)
            {
                _logger.error("", e);
            }
		return customer;
	}
	
	public Customer getCustomerByURL(String c)
	{
	    // Applies the same time zone default as getCustomer but not the priority alias;
	    // getCustomerByHost does the same.
	    Customer customer = DaoManager.getInstance().getCustomerDao().getCustomerByURL(c);
	    if(customer == null)
	        return null;
	    
	    if(customer.getTimeZoneData() == null || customer.getTimeZoneData().getId() == null)
	    {
	        Calendar cal = Calendar.getInstance();
            TimeZoneData timeZone = new TimeZoneData();
	        timeZone.setOffset(cal.get(Calendar.ZONE_OFFSET)/60/1000);
	        customer.setTimeZoneData(timeZone);
	    }
	    
	    return customer;
	}

	public Customer getCustomerByHost(String domain)
	{
	    Customer customer = DaoManager.getInstance().getCustomerDao().getCustomerByDomain(domain);
	    if(customer == null)
	        return null;
	    
	    if(customer.getTimeZoneData() == null || customer.getTimeZoneData().getId() == null)
	    {
	        Calendar cal = Calendar.getInstance();
            TimeZoneData timeZone = new TimeZoneData();
	        timeZone.setOffset(cal.get(Calendar.ZONE_OFFSET)/60/1000);
	        customer.setTimeZoneData(timeZone);
	    }
	    
	    return customer;
	}
	
	public PrefGlobal getCustomerPref(long customerID) 
	{
		return DaoManager.getInstance().getPrefDao(customerID).getPrefCustomer();
	}
	
	public String validateRegisterUser(String c) throws Exception
	{
	    // The decoded code must hold exactly three tab-separated parts, name, customer ID and the
	    // first flag; any other count gives "failed". A non-numeric customer ID throws
	    // NumberFormatException out of this method.
	    String cp = SimpleEncrypt.getInstance().strCode(c, "DECODE");
	    String[] ps = cp.split("\t");
	    if(ps.length == 3)
	    {
	        String name = ps[0];
	        long customerID = Long.parseLong(ps[1]);
	        // Boolean.valueOf is true only for "true" in any case. When it is true, the customer
	        // is validated as well as the user.
	        boolean first = Boolean.valueOf(ps[2]);
	        if(first)
	        {
	            DaoManager.getInstance().getUserDao(customerID).validateCustomer();
	        }
	        
	        if(DaoManager.getInstance().getUserDao(customerID).validateUser(name, false))
	            return "succeed";
	    }
	    return "failed";
	}
	
	public Map<String, String> getEditionInfo() 
	{
		return new HashMap<String, String>((Map) CommonServlet.getConfig().getProperties());
	}
	
	public Site getSite() 
	{
	    try 
	    {
	        // Returns null when either property is missing or on any error, which includes a port
	        // that is not a number.
	        String server = Dao.getProperty("site.server");
	        String port = Dao.getProperty("site.port");
	        
	        if(server == null || port == null)
	            return null;
	        
	        Site site = new Site();
	        site.setServer(server);
	        site.setPort(Integer.parseInt(port));
	        return site;
	    }
	    catch(Exception ex)
        {
            _logger.error("", ex);
	    }
	    return null;
	}
	
	public String setSite(Site site) 
	{
        try
        {
            Dao.setProperty("site.server", site.getServer());
            Dao.setProperty("site.port", site.getPort() + "");
            return "succeed";
        }
        catch (Exception ex)
        {
            _logger.error("", ex);
        }
	    return "failed";
	}
	
	public String forgotPassword(String name, long customerID) throws Exception
	{
	    try
	    {
    	    // Returns a status string for each early stop. The name must exactly equal the user's
    	    // primary email address, so a user found under any other name gets "email_error".
    	    if(customerID == -1)
    	    {
    	        return "customer_required";
    	    }
    	    
    	    if(name == null || name.trim().length() == 0)
    	    {
    	        return "email_required";
    	    }
    	    
    	    User user = DaoManager.getInstance().getUserDao(customerID).getUser(name);
    	    if(user == null)
    	        return "no_user";
    	    
    	    if(user.getPrimaryEmail() == null || user.getPrimaryEmail().getEmail().trim().length() == 0)
    	    {
    	        return "email_error";
    	    }
    	    
    	    if(user.getPrimaryEmail().getEmail().equals(name) == false)
    	    {
    	        return "email_error";
    	    }
    	    
    	    
    	    if(user.isSuspended())
    	    {
    	        throw new ClientException(ServerUtils.createErrorMessage("User_suspended"));
    	    }
    	    
    	    // c:=customer url
    	    String url = ServerSettings.getInstance().getServerHome() + "helpdesk.html?act=reset-password";
    	    // Customer 0 gets no c parameter; any other customer gets its URL tail.
    	    if(customerID != 0L)
    	    {
    	        String tail = DBUtils.getCustomer(customerID).getUrlTail();
                url += "&c=" + tail;
    	    }
    	    
    	    final Date now = new Date();
    	    
            // The RP_<user id> property is set to "T_" plus the creation time only when
            // deleteProperty returns true. checkResetPassword compares the link's time with this
            // value.
            if(Dao.deleteProperty("RP_" + user.getId()))
            {
                Dao.setProperty("RP_" + user.getId(), "T_" + now.getTime());
            }
    
            // k:= represents email, customer id, and created time for resetPasswordEmail
            String k = SimpleEncrypt.getInstance().strCode(name + "\t" + customerID + "\t" + now.getTime());
            try 
            {
                // The coded key is URL-encoded so it can be carried as the k query parameter. If
                // UTF-8 is not supported, the unencoded key is used.
                k = URLEncoder.encode(k, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                _logger.error("", e);
            }
             
    	    url += "&k=" + k;
    	    
            // The notification text is chosen by the language of the request's locale, and its
            // $date and $url placeholders are then filled in.
            EmailNotification notification = DaoManager.getInstance().getCustomerDao().getGeneralNotifications(customerID, 0).get(this.getThreadLocalRequest().getLocale().getLanguage());
    		String subject = notification.getSubject();        
            String content = StringUtils.replaceString(notification.getContent(), "$date", now.toString());
            content = ServerUtils.replaceURL(content, "$url", url);
    		
    		// Send the email in a thread. 
            new Thread(new ForgotPasswordEmailThread(customerID, name, subject, content)).start();
    	    return "succeed";
	    }
	    catch (Exception ex)
	    {
	        _logger.error("Error in forgotPassword", ex);
	        throw ex;
	    }
	}
	
	class ForgotPasswordEmailThread implements Runnable
	{
	    /**
	     * Sends one HTML mail, with UTF-8 charset, through the server-wide primary SMTP, and the
	     * name is the only recipient.
	     */
	    long s_customerID;
	    String s_name;
	    String s_subject;
	    String s_content;
	    
	    public ForgotPasswordEmailThread(long customerID, String name, String subject, String content)
	    {
	        s_customerID = customerID;
	        s_name = name;
	        s_subject = subject;
	        s_content = content;
	    }
	    
        public void run()
        {
            SMTPSettings st;
            try
            {
                st = DaoManager.getInstance().getCustomerDao().getPrimarySMTP();
                new MailSender(st).sendMail(new String[]{s_name}, s_subject, s_content, "text/html;charset=UTF-8");
            }
            catch (Exception ex)
            {
                _logger.error("", ex);
            }
        }
	}
	
	/** The session attribute that names the one account whose reset link this session checked. */
	private static final String RESET_PASSWORD = "RESET_PASSWORD";

	/**
	 * Builds the session mark from customer ID and name, so 5 and "jo" give "5\tjo". Both parts
	 * must match in resetPassword.
	 */
	private static String resetPasswordMark(long customerID, String name)
	{
	    return customerID + "\t" + name;
	}

	/** Lets this session set the password of that account once, through resetPassword. */
	private void allowResetPassword(long customerID, String name)
	{
	    // getSession(true) creates a session when there is none, since the link may be opened
	    // without a login. A later call replaces the mark, so only one account is allowed at a
	    // time.
	    this.getThreadLocalRequest().getSession(true).setAttribute(RESET_PASSWORD, resetPasswordMark(customerID, name));
	}

	public Customer resetPassword(String name, long customerID, String level, String confirm)
	{
	    // Only the account whose reset link was checked in this session may be reset
	    HttpSession session = this.getThreadLocalRequest().getSession(false);
	    if(session == null || !resetPasswordMark(customerID, name).equals(session.getAttribute(RESET_PASSWORD)))
	        return null;
	    // The mark is removed before the checks below, so a failed attempt also uses up the
	    // permission.
	    session.removeAttribute(RESET_PASSWORD);
	    
	    Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
	    if(customer == null)
	        return null;
	    
	    User user = DaoManager.getInstance().getUserDao(customerID).getUser(name);
	    if(user == null)
	        return null;
	    
	    // The level argument is what gets stored as the new password.
	    user.setPassword(level);
	    user = DaoManager.getInstance().getUserDao(customerID).changePassword(user);
	    if(user == null)
	        return null;
	    
	    try
        {
            // Logs the user in with the updated user object. A failure is only logged, and the
            // customer is still returned.
            this.login(user);
        }
        catch (Exception ex)
        {
            _logger.error("Create Password Login");
        }
        
	    // Invalidate the reset link
	    Dao.deleteProperty("RP_" + user.getId());
	    return customer;        
	}
	
	public String[] checkResetPassword(String k)
	{
	    if(k == null) // For the first time to print out the page
	        return null;
	    
	    String kp = SimpleEncrypt.getInstance().strCode(k, "DECODE");
	    String[] ps = kp.split("\t");
	    // The code must decode to exactly three parts, name, customer ID and creation time in
	    // milliseconds, and both numbers must parse.
	    if(ps == null || ps.length != 3)
	        return null;
	    
	    String name = ps[0];
	    long customerID = -1;
	    long createTime = -1;
        try
        {
            customerID = Long.parseLong(ps[1]);
            createTime = Long.parseLong(ps[2]);
        }
        catch (NumberFormatException e)
        {
            _logger.error("", e);
            return null;
        }
	    
	    // If the time > 24 hours, not allow to reset password
	    long now = new Date().getTime();
	    // The limit is 86,400,000 ms, so a link created 25 hours ago is rejected.
	    if(now - createTime > 24 * 60 * 60 * 1000)
	        return null;
	    
        // Only the latest reset URL is accepted.
        User user = DaoManager.getInstance().getUserDao(customerID).getUser(name);
	    if(user == null)
	        return null;
	    
	    try
        {
	        String value = Dao.getProperty("RP_" + user.getId());
	        if(value == null)
	            return null;
	        if(value.equals("T_" + createTime) == false)
	            return null;
        }
        catch (NamingException e)
        {
            _logger.error("", e);
            return null;
        }
        catch (SQLException e)
        {
            _logger.error("", e);
            return null;
        }
	    
	    // Returns the name and the customer ID text as it appeared in the link, and permits one
	    // resetPassword call for that account in this session.
	    String[] p = new String[2];
	    p[0] = name;
	    p[1] = ps[1];
	    allowResetPassword(customerID, name);
	    return p;
	}
	
	public String getResetPasswordURL(User u)
	{
	    User user = this.getUser();
	    if(user == null)
	        return null;
	    
	    long customerID = this.getCustomerID(user);
	    
	    // c:=customer url
	    String url = ServerSettings.getInstance().getServerHome() + "helpdesk.html?act=web-client";
	    if(customerID != 0L)
	    {
	        String tail = DBUtils.getCustomer(customerID).getUrlTail();
	        url += "&c=" + tail;
	    }
	    
	    // k:= represents email, customer id, and created time
	    String k = SimpleEncrypt.getInstance().strCode(u.getPrimaryEmailAccount() + "\t" + customerID + "\t" + new Date().getTime());
	    try 
	    {
	        k = URLEncoder.encode(k, "UTF-8");
	    }
	    catch (UnsupportedEncodingException e)
	    {
	        _logger.error("", e);
	    }
	    url += "&k=" + k;
	    
	    return url;
	}
	
	// Check k:=k and link to web client
	public User checkWebClientAccess(String k) throws Exception
	{
	    // A user who is already validated throws "invalid_url", and an unknown name returns null.
	    // Otherwise the key is stored on the returned user for webClientAccess, and this session
	    // may reset that account's password. A malformed customer ID throws after being logged.
	    try
	    {
    	    String kp = SimpleEncrypt.getInstance().strCode(k, "DECODE");
    	    String[] ps = kp.split("\t");
    	    if(ps == null || ps.length != 3)
    	        return null;
    	    
    	    String name = ps[0];
    	    long customerID = Long.parseLong(ps[1]);
    	    
    	    User user = DaoManager.getInstance().getUserDao(customerID).getUser(name);
    	    if(user != null && user.isValidated())
    	    {
    	        // Invalid URL
    	        throw new Exception("invalid_url");
    	    }
    	    if(user != null)
    	    {
    	        user.setKey(k);
    	        // the link's create-password form sets the password through resetPassword
    	        allowResetPassword(customerID, user.getName());
    	    }
    	    
    	    return user;
	    }
	    catch (Exception ex)
	    {
	        _logger.error("Error in checkWebClientAccess", ex);
	        throw ex;
	    }
	}
	
	public String webClientAccess(User contact, String reconfirm, String errorPassword)throws Exception
	{
	    User user = DaoManager.getInstance().getUserDao(contact.getCustomerID()).getUser(contact.getName());
	    // Only a user not yet validated can set a first password here.
	    if(user == null || user.isValidated())
	        return "failed";
	    
	    // The access key must belong to this user
	    String kp = contact.getKey() == null ? null : SimpleEncrypt.getInstance().strCode(contact.getKey(), "DECODE");
	    String[] ps = kp == null ? null : kp.split("\t");
	    // The key's first part may be the user's name or any of the user's email addresses, and
	    // its second part must equal the contact's customer ID. For example, a key made for the
	    // primary email still matches the user found by name.
	    if(ps == null || ps.length != 3 || (!ps[0].equals(user.getName()) && user.getEmail(ps[0]) == null) || !ps[1].equals(String.valueOf(contact.getCustomerID())))
	        return "failed";
	    
	    // Reset new password
	    user.setPassword(reconfirm);
	    user = DaoManager.getInstance().getUserDao(contact.getCustomerID()).changePassword(user);
	    if(user == null)
	        return "failed";
	    
	    // validate user
	    DaoManager.getInstance().getUserDao(contact.getCustomerID()).validateUser(user.getName(), false);
	    
	    // Returns a coded token in the same form as login, built from the changed user's stored
	    // password.
	    String K = SimpleEncrypt.getInstance().strCode(user.getCustomerID() + "\t" + user.getName() + "\t" + user.getPassword());
        return K;	
	}
	
	public String validateUser(User user)throws Exception
	{
	    if(user == null)
	        return "failed";
	    
	    if(DaoManager.getInstance().getUserDao(user.getCustomerID()).validateUser(user.getName(), false))
	        return "succeed";
	    
	    return "failed";
	}
	
	public String validateEmail(String firstName, String lastName, String k) 
	{
	    // The key must decode to four parts: customer ID, user ID, email and time in milliseconds.
	    // The email must be one of the user's addresses, and the key must be under 24 hours old.
	    // Non-numeric parts throw NumberFormatException.
	    String p = SimpleEncrypt.getInstance().strCode(k, "DECODE");
        String[] strs = p.split("\t");
        if(strs == null || strs.length != 4)
            return "failed";
        
        long customerID = Long.parseLong(strs[0]);
        long userID = Long.parseLong(strs[1]);
        String email = strs[2];
        long tm = Long.parseLong(strs[3]);
        
        User user = DaoManager.getInstance().getUserDao(customerID).getUser(userID);
        if(user == null)
            return "failed";
        
        List<UserEmail> emails = user.getEmails();
        if(emails == null || emails.size() == 0)
            return "failed";
            
        boolean found = false;
        for(UserEmail ue : emails)
        {
            if(email.equals(ue.getEmail()))
            {
                found = true;
                break;
            }
        }
        if(found == false)
            return "failed";
        
        long current = System.currentTimeMillis();
        if(current - tm > 1000 * 60 * 60 *24)
            return "failed";
        
        if(DaoManager.getInstance().getUserDao(customerID).validateEmail(user, email) == false)
            return "failed";
        
        return "succeed";
	}
	
	public String logout() 
	{
        // Returns "succeed" whether or not a session existed.
        HttpSession session = this.getThreadLocalRequest().getSession(false);
        if(session != null)
        {
            session.invalidate();
        }
        return "succeed";
	}
	
	// Check trial edition expiry 
	public boolean trialEditionExpired()
	{
	    long customerID = this.getCustomerIDFromSession();
	    Customer customer = getCustomer(customerID);
	    DaoManager.getInstance().getPrefDao(customerID).getLastAccountOrder();
	    // Only edition value 3 is checked, by comparing the current time with the customer's
	    // create time; every other edition returns false.
	    if(customer.getEdition() == 3)
	    {
	        return System.currentTimeMillis() > customer.getCreateTime().getTime();
	    }
	    
	    return false;    
	}

	// Check customer deadLine date
	public boolean serviceExpired()
	{
	    // Returns false when the session's customer is not found or has no deadline.
	    long customerID = this.getCustomerIDFromSession();
	    Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
	    if(customer != null)
	    {
	        Date deadLine = customer.getDeadLine();
            if(deadLine != null)
            {
                // expired once the deadline has passed
                return System.currentTimeMillis() > deadLine.getTime();
            }
	    }
 
        return false;    
	}
	
	public boolean updateCustomerEdition(long customerId, short newEdition) throws Exception
	{
	    // Passes the call straight to the customer DAO; no session check is made here.
	    return DaoManager.getInstance().getCustomerDao().updateCustomerEdition(customerId, newEdition);
	}
	
	public boolean storageAvailable(long size)
	{
	    return TicketFile.storageAvailable(size);
	}
}
