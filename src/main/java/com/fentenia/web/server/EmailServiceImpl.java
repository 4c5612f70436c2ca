/*
 * Server-side RPC service for a customer's mailboxes, SMTP settings, mail-check interval and reply
 * addresses. Most methods get the customer ID from the session or the current user and delegate to
 * the email or customer DAO from DaoManager. Many log and rethrow failures. Others log a
 * SQLException and return null, -1 or nothing instead: getEmails(), getAllSMTPs, getCheckInterval
 * and setCheckInterval. addEmail applies the hosted edition's limit on integrated emails before
 * adding. checkMails starts a check through EmailEngine with the current HTTP session, and
 * getNewMails reads progress counters from the session.
 */
package com.fentenia.web.server;

import com.common.client.data.ClientException;
import com.common.client.data.HostedEdition;
import com.common.client.data.SMTPSettings;
import com.common.server.CommonServlet;
import com.common.server.MailSender;
import com.common.server.ServerUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.MailBox;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.mail.EmailEngine;
import com.fentenia.web.client.EmailService;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpSession;

public class EmailServiceImpl extends RemoteServiceBase
		implements EmailService
{
	public void addEmail(MailBox mailbox) throws Exception{
		try{
			long customerID = getCustomerIDFromSession(); 
			// The limit applies only in the hosted edition; otherwise mailboxes are added without
			// a count check.
			if(CommonServlet.getConfig().isHostedEdition()){
				HostedEdition edition = HostedEdition.getEdition(
						DaoManager.getInstance().getCustomerDao().getCustomer(customerID).getEdition());
				
				int maxEmails = edition.getMaxIntegratedEmails();
				int currentMails = DaoManager.getInstance().getEmailDao(getCustomerIDFromSession()).
					getSupportEmailsCount();
				// The count is taken before the add. For example, with a limit of 3, two existing
				// mailboxes pass and become three, while three existing mailboxes are rejected.
				if(currentMails >= maxEmails){
					// The error message is built from two keys around the limit value and reaches
					// the client as a ClientException.
					String msg = ServerUtils.createErrorMessage("support_emails",
							String.valueOf(maxEmails),
							"exceed_restriction");
					throw new ClientException(msg);
				}
			}
			
			//add email
			DaoManager.getInstance().getEmailDao(customerID).addEmail(mailbox);
		}catch(SQLException e) {
			_logger.error("", e);
			throw e;
		}catch(Exception e) {
			_logger.error("", e);
			throw e;
		}
	}
	
	public void updateEmail(MailBox mailbox) throws Exception {
		try{
			DaoManager.getInstance().getEmailDao(getCustomerIDFromSession()).updateEmail(mailbox);
		}catch(SQLException e) {
			_logger.error("", e);
			throw e;
		}catch(Exception e) {
			_logger.error("", e);
			throw e;
		}
	}
	
	public void removeEmail(List<String> emailIDList) throws Exception{
		try{
			long customerID = getCustomerIDFromSession();
			DaoManager.getInstance().getEmailDao(customerID).removeEmail(emailIDList);
		}catch(SQLException e) {
			_logger.error("", e);
			throw e;
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
	}

	public PagingLoadResult<MailBox> getEmails(BasePagingLoadConfig config) throws Exception	{
		try{
			return DaoManager.getInstance().getEmailDao(getCustomerIDFromSession()).getEmails(config);
		}catch(SQLException e) {
			_logger.error("", e);
			throw e;
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
	}

	/**
	 * Every failure is logged and turned into a null result, so callers get null rather than an
	 * exception.
	 */
	public HashSet<MailBox> getEmails() {
		try{
			return DaoManager.getInstance().getEmailDao(getCustomerIDFromSession()).getEmails();
		}catch(SQLException e) {
			_logger.error("", e);
		} catch (Exception e) {
			_logger.error("", e);
		}
		return null;
	}

	public PagingLoadResult<SMTPSettings> getSMTPs(BasePagingLoadConfig config) throws Exception {
		try{
			return DaoManager.getInstance().getEmailDao(getCustomerIDFromSession()).getSMTPs(config);
		} catch (SQLException e) {
			_logger.error("", e);
			throw e;
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
	}
	
	public List<SMTPSettings> getAllSMTPs() throws Exception{
		try{
			// The flag passed to the DAO is the inverse of the hosted-edition setting. A
			// SQLException here is logged and yields null, while any other exception is rethrown.
			return DaoManager.getInstance().getEmailDao(getCustomerIDFromSession()).getSMTPs(!CommonServlet.getConfig().isHostedEdition());
		} catch (SQLException e) {
			_logger.error("", e);
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
		return null;
	}	

	public void addSMTP(SMTPSettings s) throws Exception {
		try{
			// A null setting returns quietly, before the customer is looked up.
			if(s == null)
				return;

			long customerID = getCustomerIDFromSession();
			DaoManager.getInstance().getEmailDao(customerID).addSMTPSetting(s);
		}catch(SQLException e) {
			_logger.error("", e);
			throw e;
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
	}
	
	public void removeSMTP(SMTPSettings s) throws Exception {
		try{
			DaoManager.getInstance().getEmailDao(getCustomerIDFromSession()).removeSMTPSetting(s);
		}catch(SQLException e) {
			_logger.error("", e);
			throw e;
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
	}

	public void updateSMTP(SMTPSettings s) throws Exception {
		try{
			DaoManager.getInstance().getEmailDao(getCustomerIDFromSession()).updateSMTP(s);
		}catch(SQLException e) {
			_logger.error("", e);
			throw e;
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
	}

	public void setCheckInterval(int minute) {
		try{
			long customerID = getCustomerIDFromSession();
			// The new interval is stored before the check is rescheduled for this customer.
			// Failures in either step are only logged, so the caller is not told.
			DaoManager.getInstance().getCustomerDao().setCheckInterval(minute, customerID);
			EmailEngine.getInstance().scheduleCheckMail(customerID);
		}catch(SQLException e) {
			_logger.error("", e);
		} catch (Exception e) {
			_logger.error("", e);
		}
	}
	
	
	public int getCheckInterval(){
		try{
			return DaoManager.getInstance().getCustomerDao().
							getCheckInterval(getCustomerIDFromSession());
		}
		catch (SQLException e){
			_logger.error("", e);
		} catch (Exception e) {
			_logger.error("", e);
		}
		// -1 is returned only when reading the interval failed.
		return -1;
	}

	public boolean sendMail(SMTPSettings smtp, String[] toEmails, String subject,
			String body) {
		// Uses the SMTP settings supplied by the caller, with no session or customer lookup, and
		// returns only the success flag of the send result.
		return new MailSender(smtp).sendMail(toEmails, subject, body).isSucceed();
	}

	public void checkMails(){
		// getSession(false) does not create a session, so the engine gets the existing one, or
		// null if there is none.
		HttpSession session = getThreadLocalRequest().getSession(false);
		
		EmailEngine.getInstance().checkMail(getCustomerIDFromSession(), 
				true, session);
	}

	@SuppressWarnings("unchecked")
	public int getNewMails() {
		HttpSession session = this.getThreadLocalRequest().getSession(false);
		
		Integer emailCount = (Integer) session.getAttribute("mail.count");
		Integer emailChecked = (Integer) session.getAttribute("mail.checked");
		// 0: check finished, -1: check still running
		if(emailCount != null && emailCount.intValue() == 0){
			return 0;
		}
		else if(emailCount != null && emailChecked != null && emailCount.intValue() == emailChecked.intValue()){
			Integer newCount = (Integer) session.getAttribute("mail.new");
			return newCount != null ? newCount : 0;
		}
		else
			return -1;
	}

	public ReplyEmail addReplyEmail(ReplyEmail email) throws Exception {
		User currentUser = getUser();
        // Without a logged-in user the reply-address methods return null instead of touching the
        // DAO.
        if (currentUser == null)
            return null;
        long customerID = getCustomerID(currentUser);
		return DaoManager.getInstance().getEmailDao(customerID).addReplyEmail(email);
	}

	public ReplyEmail modifyReplyEmail(ReplyEmail email) throws Exception {
		User currentUser = getUser();
        if (currentUser == null)
            return null;
        long customerID = getCustomerID(currentUser);
		return DaoManager.getInstance().getEmailDao(customerID).modifyReplyEmail(email);
	}

	public List<ReplyEmail> getReplyEmails() {
		User currentUser = getUser();
        if (currentUser == null)
            return null;
        long customerID = getCustomerID(currentUser);
		return DaoManager.getInstance().getEmailDao(customerID).
			getReplyEmails();
	}

	public String deleteReplyEmail(ReplyEmail email) {
		User currentUser = getUser();
        // Here a missing user yields null, while setDefaultReplyEmail returns failed in the same
        // case.
        if (currentUser == null)
            return null;
        long customerID = getCustomerID(currentUser);
        // The DAO's boolean result is mapped to the strings succeed or failed.
        if (DaoManager.getInstance().getEmailDao(customerID).deleteReplyEmail(email))
        	return "succeed";
        else
        	return "failed";
	}

	public String setDefaultReplyEmail(ReplyEmail remail) {
		User currentUser = getUser();
        if (currentUser == null)
            return "failed";
        long customerID = getCustomerID(currentUser);
        if (DaoManager.getInstance().getEmailDao(customerID).setDefaultReplyEmail(remail))
        	return "succeed";
        else
        	return "failed";
	}
	
	/**
	 * Takes the customer ID from the caller with no session or user check.
	 */
	public List<ReplyEmail> getReplyEmails(long customerID) {
		return DaoManager.getInstance().getEmailDao(customerID).
			getReplyEmails();
	}

	/**
	 * Uses the given user's own customer ID and user ID, so the user must not be null.
	 */
	public List<ReplyEmail> getUserReplyEmails(User user) {
		return DaoManager.getInstance().getEmailDao(user.getCustomerID()).
			getUserReplyEmails(user.getId());
	}
}
