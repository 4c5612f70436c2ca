/*
 * Mirrors MainService as the asynchronous interface that GWT client code calls. Each method keeps
 * the name and parameter types of its MainService counterpart, returns void and takes one extra
 * AsyncCallback whose type argument is the counterpart's return type. A call returns at once; the
 * server's value arrives later in onSuccess, and a thrown exception or transport failure arrives
 * in onFailure. Code that needs the result, such as the Customer returned by addCustomer, must
 * continue inside the callback rather than after the call. GWT checks this pairing when it builds
 * the proxy, so the two interfaces must change together.
 */
package com.fentenia.web.client;

import com.common.client.data.SMTPSettings;
import com.common.client.data.TimeZoneData;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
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
 * The order in which several pending calls complete is not fixed. Calls that depend on one
 * another, such as addHoliday followed by getHolidays, should therefore be chained from the
 * earlier call's onSuccess.
 */
public interface MainServiceAsync {

	// Customer
	public void addCustomer(Customer c, AsyncCallback<Customer> callback);

	public void updateCustomer(Customer c, AsyncCallback<Customer> callback);
	
	//Updates and returns site name of specified customer
	public void updateCustomerSiteData(Customer c, AsyncCallback<String> callback); 

	// Group
	public void getGroups(PagingLoadConfig config,
			AsyncCallback<PagingLoadResult<ModelGroup>> callback);

	/**
	 * The callback's type argument ArrayList<Group> must stay identical to the synchronous return
	 * type of this getGroups overload, or proxy generation fails.
	 */
	public void getGroups(AsyncCallback<ArrayList<Group>> callback);

	public void addGroup(Group g, AsyncCallback<Group> callback);

	public void deleteGroups(ArrayList<Long> ids, AsyncCallback<String> callback);

	// Customer
	public void getCustomers(PagingLoadConfig config,
			AsyncCallback<PagingLoadResult<ModelCustomer>> callback);

	public void deleteCustomer(Customer customer, AsyncCallback<String> callback);

	// Upload
	public void submitAttachCallback(AsyncCallback<ArrayList<Attach>> callback);

	/**
	 * The callback here is raw, so the String result of MainService.test arrives as Object, and
	 * the compiler does not check the caller's callback type.
	 */
	public void test(CustomerSearchCondition cond, AsyncCallback callback);
	
	public void getDataSources(AsyncCallback<ArrayList<String>> callback);
	
	// Settings
	public void getSMTPSettings(AsyncCallback<SMTPSettings> callback);

	public void addSMTPSettings(SMTPSettings settings, AsyncCallback<SMTPSettings> callback);	

	public void updateSMTPSettings(SMTPSettings settings, AsyncCallback<String> callback);
	
	/**
	 * The synchronous int result becomes an Integer in onSuccess, and the Exception declared there
	 * becomes a call to onFailure; the asynchronous form itself declares no throws clause.
	 */
	public void getSessionTimeout(AsyncCallback<Integer> callback);

	public void setSessionTimeout(int timeout, AsyncCallback<String> callback);
	
	public void getWorkTime(AsyncCallback<WorkTime> callback);

	public void saveWorkTime(WorkTime worktime, AsyncCallback<WorkTime> callback);
	
	public void getHolidays(AsyncCallback<ArrayList<ModelHoliday>> callback);
	
	public void addHoliday(Holiday h, AsyncCallback<Holiday> callback);
	
	public void removeHolidays(ArrayList<Holiday> holidays, AsyncCallback<String> callback);
	
	public void getOrganizations(AsyncCallback<ArrayList<ModelOrganization>> callback);
	
	public void addOrganization(Organization organization, AsyncCallback<Organization> callback);
	
	public void deleteOrganizations(ArrayList<Organization> organizations, AsyncCallback<String> callback);
	
	public void getTimeOffset(AsyncCallback<Integer> callback);
	
	public void updateTimezone(TimeZoneData settings, AsyncCallback<String> callback);
	
	public void updateCustomerSettings(Customer customer, AsyncCallback<String> callback);
	
	public void getGlobalNotification(AsyncCallback<GlobalNotification> callback);
	
	/**
	 * With a Void callback, onSuccess receives null once the server has finished.
	 */
	public void setGlobalNotification(GlobalNotification notification, AsyncCallback<Void> callback);
	
	public void sendMailCallback(AsyncCallback<String[]> callback);
	
	/**
	 * The short arguments stay primitive here; only the callback changes, carrying Void.
	 */
	public void updatePasswordPolicy(short weakPasswordLength, short govermentEntityLength, AsyncCallback<Void> callback);
	
	public void updatePriorityAlias(String priorityAlias,AsyncCallback<String> callback);
	
	public void getHomeSummary(AsyncCallback<HashMap<String,String>> callback);
	
	public void getHomeAnnouncements (AsyncCallback<HashMap<String,String>> callback);
	
	/**
	 * This method is declared in a different order than in MainService; declaration order plays no
	 * part in pairing the two interfaces.
	 */
	public void getAnnouncements(PagingLoadConfig config,AsyncCallback<PagingLoadResult<ModelAnnouncement>> callback) ;
	
	public void updateAnnouncement(Announcement msg, AsyncCallback<Announcement> callback);
	
	public void addAnnouncement(Announcement msg, AsyncCallback<Announcement> callback);
	
	public void deleteAnnouncements(ArrayList<Announcement> ids, AsyncCallback<String> callback);
	
	public void deleteAnnouncement(Announcement msg, AsyncCallback<String> callback);
	
	public void getAnnouncement(Announcement msg, AsyncCallback<Announcement> callback);
	
	public void getWelcome (AsyncCallback<Announcement> callback);
	
	public void generateSharedSecret(AsyncCallback<String> callback);
	/**
	 * Read multiple attach identifier
	 */
	public void submitAttachCallback(int callbackId, AsyncCallback<ArrayList<Attach>> callback);
	
	/**
	 * Each call, like each call of the callbackId overload of submitAttachCallback, is a separate
	 * round trip answered independently.
	 */
	public void submitAttachProgress(int callbackId, AsyncCallback<AttachProgress> callback);
	
	/**
	 * The parameter name differs from the synchronous getEventLogs. GWT matches methods by name
	 * and parameter types only, so the names may differ.
	 */
	public void getEventLogs(Date lastLogin, AsyncCallback<ArrayList<ModelLogEvent>> callback) ;
	
	public void rebuildIndex(Customer customer, AsyncCallback<Void> callback);
}
