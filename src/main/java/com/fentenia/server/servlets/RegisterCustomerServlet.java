/*
 * Handles hosted-edition self sign-up: it checks the form, then creates a customer with a 30-day
 * deadline, a mail account, an admin user and a validation email. The mail account is created
 * before the customer is stored. Which of the two exists is tracked in local variables so any
 * failure, returned or thrown, can undo exactly what was created. Both are cleared once the
 * validation email has gone out, so nothing after that point rolls back. Every outcome is answered
 * with an HTML fragment: an error or success message inside a styled div.
 */
package com.fentenia.server.servlets;

import com.common.client.data.SMTPSettings;
import com.common.client.data.TimeZoneData;
import com.common.server.CommonServlet;
import com.common.server.CustomerDao;
import com.common.server.DBUtils;
import com.common.server.ServerBundle;
import com.common.utils.StringUtils;
import com.fentenia.data.AccountOwner;
import com.fentenia.data.Customer;
import com.fentenia.data.MailBox;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.mail.EmailEngine;
import com.fentenia.web.server.RemoteServiceBase;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateUtils;

public class RegisterCustomerServlet extends ServletBase {

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// GET is handled exactly like POST.
		doPost(request, response);
	}

	/**
	 * admin's login name, password, company's name, site's name and e-mail are required.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Non-null values mark what the catch block must undo.
		Customer addedCustomer = null;
		MailBox mailBox = null;
		try{
			if(!CommonServlet.getConfig().isHostedEdition()){
				writeErrorMessage(response, "Configuration error.");
				_logger.info("Not hosted edition or server's in debug mode.");
				return;
			}
			
			// The validator writes its own error fragment before returning false.
			if(!validateRegistration(request, response)){
				_logger.info("validate returned false");
				return;
			}
			
			String companyName = this.getParameter(request, "company");
			// Site, email and login are trimmed and lower-cased; company and password are only
			// trimmed; the display name keeps its case here.
			String siteName = this.getNormalizedParameter(request, "site", true);
			String emailAddress = this.getNormalizedParameter(request, "email", true);
			String adminName = this.getNormalizedParameter(request, "username", false);
			String login = this.getNormalizedParameter(request, "login", true);
			String password = this.getParameter(request, "password");
			String timezoneName = this.getParameter(request, "timezone");
			
			// An empty login becomes "admin".
			if(login == null || login.length() == 0)
				login = "admin";

			TimeZoneData timezone = new TimeZoneData(timezoneName);
			
			Customer customer = new Customer();
			customer.setName(companyName);
			customer.setUrlTail(siteName);
			customer.setDataSource("jdbc/ds");
			customer.setEdition((short) 3);
			customer.setDeadLine(DateUtils.addDays(new Date(), 30));
			customer.setTimeZoneData(timezone);
			// create an email account
			_logger.info("To create email account");
			// Created before anything is stored; a null result stops the request with nothing else
			// to undo.
			mailBox = RemoteServiceBase.createEmailAccountForCustomer(customer);
			if(mailBox == null){
				this.writeErrorMessage(response, "Couldn't create email account for customer:" + StringEscapeUtils.escapeHtml(customer.getName()));
				return;
			}
			_logger.info("Email account created.");
			// Fetched before any user is added but checked only after the user is added, so a
			// missing SMTP setting also triggers a full rollback.
			SMTPSettings smtpSetting = DaoManager.getInstance().getCustomerDao().getPrimarySMTP();
			
			User user = new User();
			user.setRole(1);
			user.setName(login);
			user.setPassword(password);
			user.setDisplayName(adminName);
			user.setEmails(emailAddress);
			
			ArrayList<ReplyEmail> emails = new ArrayList<ReplyEmail>();
			
			// The admin starts unvalidated and not suspended; validation is expected to follow
			// from the email sent below.
			user.setValidated(false);
			user.setSuspended(false);
			user.setRegisterDate(new Date());
			user.setTimeZoneData(timezone);
			
			AccountOwner owner = new AccountOwner();
			owner.setEmail(emailAddress);
			owner.setCompanyName(companyName);
			
			// The stored customer carries the new id; from here a thrown exception deletes the
			// customer as well as the mailbox.
			addedCustomer = DaoManager.getInstance().getCustomerDao().addCustomer(customer);
			long customerId = addedCustomer.getId();
			user.setCustomerID(customerId);
			owner.setCustomerId(customerId);

			DaoManager.getInstance().getPrefDao(customerId).saveAccountOwner(owner);
			
			if(mailBox != null){
				// The mailbox is registered under the new customer; the returned reply email takes
				// the sign-up address and the primary SMTP setting and becomes the user's only
				// reply address.
				ReplyEmail email = DaoManager.getInstance().getEmailDao(customerId).addEmail(mailBox);
				email.setEmail(emailAddress);
				email.setSmtpSetting(smtpSetting);
				emails.add(email);
				user.setReplyEmails(emails);
			}
			
			// create customer admin account
			if(DaoManager.getInstance().getUserDao(customerId).addUser(user, null) == null){
				// A null result from addUser means the admin account was not created, so the
				// customer and mailbox are removed.
				this.writeErrorMessage(response, "Failed to register.");
				// rollback
				this.rollbackRegistration(addedCustomer, mailBox.getEmail());
				return;
			}

			if(smtpSetting == null){
				writeErrorMessage(response, "Internal error. SMTP server has some problem.");
				// rollback
				this.rollbackRegistration(addedCustomer, mailBox.getEmail());
				return;
			}
			// Failing to send the validation email undoes the whole registration.
			if(!EmailEngine.sendValidationMail(customer, user, smtpSetting, true)){
				writeErrorMessage(response, "Failed to send out verification email");
				// rollback
				this.rollbackRegistration(addedCustomer, mailBox.getEmail());
				return ;
			}
			// registered and the verification mail sent: nothing is rolled back from here on
			addedCustomer = null;
			// Clearing both keeps a later exception, e.g. while writing the response, from
			// deleting an account that is already registered.
			mailBox = null;

			String url = "http://" + siteName + ".service.example";
			String message = ServerBundle.getMessage("Registered_Message");
			// The $url placeholder in the bundle message is replaced with the HTML-escaped site
			// address.
			message =  StringUtils.replaceString(message, "$url", StringEscapeUtils.escapeHtml(url));
			writeSuccessMessage(response, message);
		}catch(Exception ex){
			// A stored customer is rolled back together with its mailbox; if only the mailbox
			// exists, just it is deleted. Rollback errors are logged, and the generic error is
			// still written.
			try{
				if(addedCustomer != null)
					rollbackRegistration(addedCustomer, mailBox.getEmail());
				else if(mailBox != null)
					RemoteServiceBase.deleteEmailAccount(mailBox.getEmail());
			}catch(Exception e){
				_logger.error("Error in rollback of registerCustomer", e);
			}
			this.writeErrorMessage(response, "Error occurred.");
			_logger.error("Error in registerCustomer", ex);
		}
	}
	
	/**
	 * Evaluates to 16, so an all-digit site name of exactly 16 characters is rejected; "123"
	 * passes that check.
	 */
	public static final int TICKET_ID_LENGTH = Long.toString(2308723023081022L).length();
	
	// perform basic validation to reject spams
	private boolean validateRegistration(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// antiSpam must be a non-empty digit string with a value of at least 8: "7" fails and "12"
		// passes. A digit string beyond int range makes parseInt throw and is rejected by the
		// catch.
		String antiSpam = this.getParameter(request, "antiSpam");
		if(antiSpam == null || antiSpam.length() == 0){
			_logger.info("Spam registration. " + request.getRemoteAddr());
			writeErrorMessage(response, "Spam.");
			return false;
		}
		
		if(!StringUtils.isDigit(antiSpam)){
			writeErrorMessage(response, "Spam registration.");
			_logger.info("Spam registration. " + request.getRemoteAddr());
			return false;
		}
		try{
			if(Integer.parseInt(antiSpam) < 8){
				writeErrorMessage(response, "Spam registration.");
				_logger.info("Spam registration. " + request.getRemoteAddr());
				return false;
			}
		}catch(Exception e){
			writeErrorMessage(response, "Spam registration.");
			_logger.info("Spam registration. " + request.getRemoteAddr());
			return false;
		}
		
		String companyName = this.getParameter(request, "company");
		String siteName = this.getNormalizedParameter(request, "site", true);
		String emailAddress = this.getNormalizedParameter(request, "email", true);
		// Unlike doPost, the display name is lower-cased for these checks.
		String adminName = this.getNormalizedParameter(request, "username", true);
		String password = this.getParameter(request, "password");
		String login = this.getNormalizedParameter(request, "login", true);
		
		// Company names must be 2 to 100 characters and must not start with the form's placeholder
		// text.
		if(companyName == null || companyName.length() < 2 || companyName.startsWith("Your company") || companyName.length() > 100){
			this.writeErrorMessage(response, "Company name is not accepted.");
			return false;
		}
		if(siteName == null || siteName.length() < 2 || siteName.length() > 100){
			this.writeErrorMessage(response, "Site name is not accepted.");
			return false;
		}
		if(StringUtils.isDigit(siteName) && siteName.length() == TICKET_ID_LENGTH){
			this.writeErrorMessage(response, "Site name cannot be pure numeric.");
			return false;
		}
		// Values are already trimmed, so this only catches spaces or tabs inside the name.
		if(siteName.indexOf(" ") > 0 || siteName.indexOf("\t") > 0){
			this.writeErrorMessage(response, "Site name cannot contain white space.");
			return false;
		}
		// The email check is minimal: it needs an "@" and at most 150 characters.
		if(emailAddress == null || !emailAddress.contains("@") || emailAddress.length() > 150){
			this.writeErrorMessage(response, "Invalid email.");
			return false;
		}
		
		// Requires a space, so a single word such as "admin" is refused, along with names under 3
		// or over 100 characters.
		if(adminName == null || adminName.length() < 3 || !(adminName.contains(" ")) || adminName.length() > 100){
			this.writeErrorMessage(response, "Name is not accepted.");
			return false;
		}
		
		if(!isValidLoginName(login)){
			this.writeErrorMessage(response, "Login name must be between 3 and 32 characters long and contain only letters (a-z and A-Z); numbers (0-9); and/or the period, @, underscore, or hyphen characters. ");
			return false;
		}
		
		// The password must be exactly 32 characters.
		if(password == null || password.length() != 32){
			this.writeErrorMessage(response, "Password's length is not valid.");
			return false;
		}
		
		// Rejects addresses ending in any of the listed domains.
		if(emailAddress.endsWith("mailinator.com") || emailAddress.endsWith("e4ward.com") || emailAddress.endsWith("gishpuppy.com") || emailAddress.endsWith("spamgourmet.com")){
			this.writeErrorMessage(response, "Email address is not accepted.");
			return false;
		}
		
		if(DaoManager.getInstance().getCustomerDao().getCustomer(companyName) != null){
			this.writeErrorMessage(response, "Company name already exists.");
			return false;
		}
		
		// The connection is closed in finally, even when the duplicate-site branch returns early.
		Connection con = DBUtils.getConnection();
		try{
			if(CustomerDao.getInstance().getCustomerByUrlTail(siteName, con) != null){
				this.writeErrorMessage(response, "Site name already exists.");
				return false;
			}
		}finally{
			if(con != null)
				DBUtils.close(con, null, null);
		}
		
		// Reserved names are matched exactly, except three that block any name starting with them;
		// this runs after both database lookups.
		if(siteName.equals("www") || siteName.equals("ww") || siteName.equals("support") || siteName.equals("sales") || siteName.equals("info") || siteName.equals("redirect")
				 || siteName.equals("forum") || siteName.equals("isupport") || siteName.startsWith("helpdesk") || siteName.startsWith("ihelp") || siteName.startsWith("acme")
				 || siteName.equals("job") || siteName.equals("jobs") || siteName.equals("career")){
			this.writeErrorMessage(response, "Site name is not accepted.");
			return false;
		}
		
		return true;
	}

	/**
	 * 
	 * loginName can be email address / username / loginName. Control characters also not allowed. 
	 */
	private static boolean isValidLoginName(String loginName){
		// Accepts only 3 to 32 ASCII letters, digits, '.', '-', '_' or '@': "j.doe@x" passes,
		// while "jo" and any non-ASCII letter fail. The input is never null, because parameters
		// default to "".
		int i; int length = loginName.length();
		if (length < 3 || length > 32)
		     return false;
		for (i=0; i<length; i++){
			char c = loginName.charAt(i);
			if(!(c <= 'z' && c >= 'a') && !(c <= 'Z' && c >= 'A') && !(c <= '9' && c >= '0') && c != '.' && c != '-' &&
				      		c != '_'  && c != '@')
			      return false;
		}

		return true;
	}
	
	// delete customer and its email account
	private static void rollbackRegistration(Customer customer, String emailAddress){
		// If deleting the customer throws, the mail account is not deleted.
		DaoManager.getInstance().getCustomerDao().deleteCustomer(customer);
		RemoteServiceBase.deleteEmailAccount(emailAddress);
	}
	
	/**
	 * The message is printed without escaping; callers escape any user text they put into it.
	 */
	private void writeSuccessMessage(HttpServletResponse response, String message) throws IOException {
		response.setContentType("text/html");
		ServletOutputStream outStream = response.getOutputStream();
		outStream.print("<div class=\"roundcpanel roundcpanel-gray\" style=\"color:#347C17; padding:20px; font-size: 1.5em;font-family:'Lucida Grande','Lucida Sans Unicode',Verdana,sans-serif;\">");
		outStream.print(message); 
		outStream.print("</div>");
		outStream.flush();
	}
	
	private void writeErrorMessage(HttpServletResponse response, String message) throws IOException {
		response.setContentType("text/html");
		ServletOutputStream outStream = response.getOutputStream();
		outStream.print("<div class=\"roundcpanel roundcpanel-gray\" style=\"color:red; padding:20px; font-size: 1.5em;font-family:'Lucida Grande','Lucida Sans Unicode',Verdana,sans-serif;\">");
		outStream.print(message); 
		outStream.print("</div>");
		outStream.flush();
	}
	
	private static String getParameter(HttpServletRequest request, String paramName){
		// Trims without changing case; a missing parameter yields "".
		return getNormalizedParameter(request, paramName, false);
	}
	
   	private static String getNormalizedParameter(HttpServletRequest request, String paramName, boolean lowerCase){
    	String value = request.getParameter(paramName);
    	// A missing parameter becomes an empty string, so callers test length rather than null.
    	if(value == null)
    		return "";
    	
    	if(lowerCase)
    		return value.trim().toLowerCase();
    	else
    		return value.trim();
    }
}
