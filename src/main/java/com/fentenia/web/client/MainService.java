/*
 * Declares the synchronous GWT RPC contract for the main client. It covers customers, groups, SMTP
 * and session settings, work time, holidays, organizations, time zone, global notification,
 * password policy, announcements, attachment uploads and event logs. Client code does not call
 * these methods directly; it calls the matching methods of MainServiceAsync, and a server class
 * implementing this interface answers them. Every parameter and return type crosses the wire, so
 * each must be GWT-serializable. A method added, removed or changed here needs the same change in
 * MainServiceAsync, with the return type moved into the callback.
 */
package com.fentenia.web.client;

import com.common.client.data.SMTPSettings;
import com.common.client.data.TimeZoneData;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.Attach;
import com.fentenia.data.AttachProgress;
import com.fentenia.data.Customer;
import com.fentenia.data.CustomerSearchCondition;
import com.fentenia.data.GlobalNotification;
import com.fentenia.data.Group;
import com.fentenia.data.Holiday;
import com.fentenia.data.Organization;
import com.fentenia.data.WorkTime;
import com.fentenia.web.client.data.ModelAnnouncement;
import com.fentenia.web.client.data.ModelCustomer;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelHoliday;
import com.fentenia.web.client.data.ModelLogEvent;
import com.fentenia.web.client.data.ModelOrganization;
import com.vellelor.web.shared.Announcement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extending RemoteService marks the interface for GWT's RPC generator. Methods declared to throw
 * Exception hand the thrown exception to the caller's onFailure, so that exception must itself be
 * serializable.
 */
public interface MainService extends RemoteService {
	// Customer
	public Customer addCustomer(Customer c) throws Exception;

	public Customer updateCustomer(Customer c) throws Exception;
	
	//Updates and returns site name of specified customer
	public String updateCustomerSiteData(Customer c); 

	// Group
	public PagingLoadResult<ModelGroup> getGroups(PagingLoadConfig config);

	/**
	 * This getGroups overload takes no paging configuration and returns a plain list, unlike the
	 * paged overload above. GWT tells the two apart by parameter types, and MainServiceAsync
	 * declares a matching overload for each.
	 */
	public ArrayList<Group> getGroups();

	public Group addGroup(Group g);

	public String deleteGroups(ArrayList<Long> ids);

	// Customer
	public PagingLoadResult<ModelCustomer> getCustomers(PagingLoadConfig config);

	public String deleteCustomer(Customer customer);

	// Upload
	public ArrayList<Attach> submitAttachCallback();

	// CustomerImporter
	public String test(CustomerSearchCondition cond);
	
	public ArrayList<String> getDataSources();
	
	// Settings
	public SMTPSettings getSMTPSettings();

	public SMTPSettings addSMTPSettings(SMTPSettings settings);	

	public String updateSMTPSettings(SMTPSettings settings);
	
	/**
	 * Primitive results such as this int and getTimeOffset's reach asynchronous callers boxed as
	 * Integer.
	 */
	public int getSessionTimeout() throws Exception;
	
	public String setSessionTimeout(int timeout);

	public WorkTime getWorkTime();

	public WorkTime saveWorkTime(WorkTime worktime);
	
	public ArrayList<ModelHoliday> getHolidays();
	
	public Holiday addHoliday(Holiday h) throws Exception;
	
	public String removeHolidays(ArrayList<Holiday> holidays);

	public ArrayList<ModelOrganization> getOrganizations();
	
	public Organization addOrganization(Organization organization) throws Exception;
	
	public String deleteOrganizations(ArrayList<Organization> organizations);
	
	public int getTimeOffset();
	
	public String updateTimezone(TimeZoneData settings);
	
	public String updateCustomerSettings(Customer customer) throws Exception;
	
	public GlobalNotification getGlobalNotification();
	
	/**
	 * A void method still makes a full round trip; its asynchronous form takes
	 * AsyncCallback<Void>, whose success value is null.
	 */
	public void setGlobalNotification(GlobalNotification notification);
	
	public String[] sendMailCallback();
	
	/**
	 * Both limits are short, so any value passed must fit in -32768 to 32767.
	 */
	public void updatePasswordPolicy(short weakPasswordLength, short govermentEntityLength);
	
	public String updatePriorityAlias(String priorityAlias);
	
	public HashMap<String,String> getHomeSummary();
	
	public PagingLoadResult<ModelAnnouncement> getAnnouncements( PagingLoadConfig config);
	
	public HashMap<String,String> getHomeAnnouncements ();
	
	public Announcement updateAnnouncement(Announcement msg);
	
	public Announcement addAnnouncement(Announcement msg);
	
	public String deleteAnnouncements(ArrayList<Announcement> ids);
	
	public String deleteAnnouncement(Announcement msg);
	
	public Announcement getAnnouncement(Announcement msg);
	
	public Announcement getWelcome();
	
	public String generateSharedSecret();
	/**
	 * Read multiple attach identifier
	 */
	public ArrayList<Attach> submitAttachCallback(int callbackId);
	
	public AttachProgress submitAttachProgress(int callbackId);
	
	public ArrayList<ModelLogEvent> getEventLogs(Date date);
	
	public void rebuildIndex(Customer customer);
}
