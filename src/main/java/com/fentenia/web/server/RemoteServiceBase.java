/*
 * Shared base for the GWT RPC servlets: resolves the current user and customer from the HTTP
 * session of the request on the current thread, checks customer access, flattens property maps
 * into string parameters, and creates or deletes hosted mail accounts by running shell scripts in
 * the server home's scripts folder. Session lookups never create a session; a missing session or
 * attribute yields null or -1.
 */
package com.fentenia.web.server;

import com.common.client.data.SMTPSettings;
import com.common.server.CommonServlet;
import com.common.server.ServerUtils;
import com.allarel.util.ProcessUtils;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.fentenia.data.Customer;
import com.fentenia.data.MailBox;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpSession;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class RemoteServiceBase extends RemoteServiceServlet implements ServiceConstants {
    static Log _logger = LogFactory.getLog(EmailServiceImpl.class);
    
	static final public String DEFAULT_DOMAIN_NAME = "hosted-mail.example";
    
    public RemoteServiceBase() {
        super();
    }
    
    protected User getUser() {
        User user = null;
        // The local is always null here, so this always returns getUserFromSession's result.
        return user!=null?user:getUserFromSession();
    }
    
    protected User getUserFromSession() {
        // false keeps the lookup from creating a session for an anonymous request.
        HttpSession session = this.getThreadLocalRequest().getSession(false);
        if (session != null) {
            String USER_NAME=(String)session.getAttribute("USER_NAME");
            Long customerID=(Long)session.getAttribute("USER_CUSTOMER_ID");
            if (customerID!=null) {
                // The user is looked up by USER_NAME in that customer's user DAO; without
                // USER_CUSTOMER_ID no lookup is made and null is returned.
                User user=DaoManager.getInstance().getUserDao(customerID).getUser(USER_NAME);
                return user;
            } else
                return null;
        } else
            return null;
    }
    
    @SuppressWarnings("unchecked")
    protected void prop2params(Map<String,String> target, Map<String,Object> source) {
        if (source!=null) {
            for (Entry e:source.entrySet()) {
                // Only strings, SortDir values, numbers and booleans are copied, as String.valueOf
                // text, e.g. limit 50 becomes "50"; null values and other types are dropped
                // because instanceof fails for them.
                if (e.getValue() instanceof String
                        || e.getValue() instanceof SortDir
                        || e.getValue() instanceof Number
                        || e.getValue() instanceof Boolean) {
                    target.put((String)e.getKey(),String.valueOf(e.getValue()));
                }
            }
        }
    }
    
    protected long getCustomerID(User user) {
        long customerID=getCustomerIDFromSession();
        // -1 marks an absent session value; e.g. session CUSTOMER_ID 7 and user customer 3 give 7,
        // no session value gives 3.
        if (customerID==-1) return user.getCustomerID();
        else return customerID;
    }
    
    /**
     * Whether the session user may act on data of the given customer; the system manager may on any.
     */
    protected boolean canAccess(long customerID) {
        User user = getUser();
        // The comparison goes through getCustomerID, so a session CUSTOMER_ID counts instead of
        // the user's own customer.
        return user != null && (user.getRole() == 0 || getCustomerID(user) == customerID);
    }
    
    protected long getCustomerIDFromSession() {
        HttpSession session = this.getThreadLocalRequest().getSession(false);
        if (session==null) return -1; 
        Object attribute = session.getAttribute("CUSTOMER_ID");
        // The attribute is expected to be a Long; unboxing gives the primitive result.
        return attribute!=null?(Long)attribute:-1;
    }
    
    /** The mail domain: the "domain" property, else DEFAULT_DOMAIN_NAME. */
    private static String mailDomain() {
        String local_domain = CommonServlet.getConfig().getProperties().getProperty("domain");
        return local_domain!=null ? local_domain : DEFAULT_DOMAIN_NAME;
    }

    @SuppressWarnings("unchecked")
    public static boolean deleteEmailAccount(String email) {
    	try {
            String script_dir = CommonServlet.getConfig().getServerHome() + "/scripts/";
            
            ByteArrayOutputStream error = new ByteArrayOutputStream();
    		ByteArrayOutputStream output = new ByteArrayOutputStream();
    		
    		String domain = mailDomain();
    		String user = email;
    		int p = email.indexOf("@");
    		if(p>0)
    		{
    			user = user.substring(0, p);
    		}
    		
    		int exist_code = ProcessUtils.exec(output, error, script_dir,
            		script_dir + "delete_account.sh", domain, user);
    		if(exist_code == 0)
    		{
    			return true;
    		}
    	} catch (Exception e) {
            _logger.error("", e);
        }
        return false;
    }
    @SuppressWarnings("unchecked")
    public static MailBox createEmailAccountForCustomer(Customer customer) throws Exception {
        
        String script_dir = CommonServlet.getConfig().getServerHome() + "/scripts/";
        
        String domain=mailDomain();
        
        // The address is the customer's URL tail at the mail domain, and the script receives the
        // tail, a random password and the customer name as both first and last name.
        String email=customer.getUrlTail()+"@"+domain;
        String password=ServerUtils.generateRandomPassword();
        String firstName=customer.getName();
        String lastName=customer.getName();//todo: separate by lastname/first name?
        
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayOutputStream output_err = new ByteArrayOutputStream();
        
        int exit_code = ProcessUtils.exec(output, output_err, script_dir,
                script_dir + "create_account.sh", domain,customer.getUrlTail(),password,firstName,lastName);
        
        _logger.info("create_account exit code:" + exit_code + "; email:"+email);
        
        // A non-zero exit throws with the script's stderr, or with stdout when stderr is blank, so
        // no mailbox is built.
        if (exit_code!=0) {
            String error= output_err.toString();
            _logger.info("create_account error string:" + error);  
            if (error.trim().length()>0) throw new Exception(error);
            else throw new Exception(output.toString());
        }

        String host=CommonServlet.getConfig().getHostedEmailServer();
        _logger.info("Hosted email server:" + host);
        
        // SMTP is set up on port 25 and POP3 below on port 110, both unsecured and using the new
        // address and generated password; the returned MailBox carries that password to the
        // caller.
        SMTPSettings smtp = new SMTPSettings();        
        smtp.setFrom(email);
        smtp.setCustomerID(customer.getId());        
        smtp.setHost(host);
        smtp.setUsername(email);
        smtp.setPassword(password);
        smtp.setPort(25);
        smtp.setSecure(false);

        // Reads the same hosted server setting again, so SMTP and POP3 use the same host.
        host=CommonServlet.getConfig().getHostedEmailServer();
        MailBox mailBox = new MailBox();
        mailBox.setSmtpSettings(smtp);
        mailBox.setEmail(email);        
        mailBox.setFolder("INBOX");
        mailBox.setProtocol("POP3");
        mailBox.setPort(110);
        mailBox.setUsername(email);
        mailBox.setPassword(password);
        mailBox.setServer(host);
        mailBox.setSecure(false);
        return mailBox;
    }
    
}
