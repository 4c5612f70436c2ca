/*
 * Serves preference, permission, account-owner, order and WB-list requests by resolving a customer
 * ID and delegating to that customer's preference DAO from DaoManager. Most instance methods first
 * call getUser and return null or "failed" when the session holds no user; getCustomerID prefers
 * the session's CUSTOMER_ID over the user's own. Renewing or changing a subscription reads the
 * customer's last account order, takes its subscription ID and sends a POST or PUT to the remote
 * billing API through the client built by OrderNotificationServlet, releasing the connection in a
 * finally block.
 */
package com.fentenia.web.server;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.fentenia.data.AccountOrder;
import com.fentenia.data.AccountOwner;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.PrefPersonal;
import com.fentenia.data.PrefTechnician.PrefPermission;
import com.fentenia.data.Preferences;
import com.fentenia.data.User;
import com.fentenia.data.UserAdmission.WBData;
import com.fentenia.server.DaoManager;
import com.fentenia.server.billing.OrderNotificationServlet;
import com.fentenia.web.client.PrefService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.mortbay.util.StringUtil;

public class PrefServiceImpl extends RemoteServiceBase implements PrefService {
    
    public PrefServiceImpl() {
    }
    
    public Preferences getPreferences() {
        User user = getUser();
        if (user==null) return null;
        
        // The session's CUSTOMER_ID wins over the user's own customer, so both preference sets
        // come from the customer being worked on.
        long customerID = getCustomerID(user);
        
        return getPreferences(user,  customerID);
    }
    
    /**
     * Static so callers can use it without a servlet instance; personal preferences keyed by user
     * ID and the customer-wide ones come from the same customer's DAO and are wrapped in one
     * Preferences.
     */
    public static Preferences getPreferences(User user,  long customerID) {
        PrefPersonal p = DaoManager.getInstance().getPrefDao(customerID).getPrefPersonal(user.getId());
        PrefGlobal c = DaoManager.getInstance().getPrefDao(customerID).getPrefCustomer();
        Preferences preferences = new Preferences();
        preferences.setPrefPersonal(p);
        preferences.setPrefCustomer(c);        
        return preferences;
    }
    
    public PrefPersonal savePrefPersonal(PrefPersonal prefPersonal, int timeOffset) {
        User user = getUser();
        if (user==null) return null;
        long customerID = getCustomerID(user);
        // The client's timeOffset goes to the DAO together with the user ID; the result is
        // whatever the DAO returns from the write.
        return DaoManager.getInstance().getPrefDao(customerID).writePrefPersonal(user.getId(), timeOffset, prefPersonal);
    }


    public PrefGlobal savePrefCustomer(PrefGlobal prefCustomer, int time_zone) {
        User user = getUser();
        if ( user==null) return null;
        long customerID = getCustomerID(user);
        return DaoManager.getInstance().getPrefDao(customerID).writePrefCustomer(time_zone,prefCustomer);
    }

    /**
     * Access is checked against the customer of the passed user, not the session's: canAccess must
     * approve it, otherwise null is returned.
     */
    public PrefPermission getPrefPermission(User user) {
        if (!canAccess(user.getCustomerID())) return null;
        return DaoManager.getInstance().getPrefDao(user.getCustomerID()).getPrefPermission(user);
    }

    public String savePrefPermission(User user, PrefPermission prefPermission) {
        if (!canAccess(user.getCustomerID())) return "failed";
        boolean succeed=DaoManager.getInstance().getPrefDao(user.getCustomerID()).writePrefPermission(user,prefPermission);
        // The boolean from the DAO is turned into the strings the client expects, "succeed" or
        // "failed".
        return succeed==true?"succeed":"failed";
    }

    public AccountOwner saveAccountOwner(AccountOwner accountOwner) {
        User user = getUser();
        if ( user==null) return null;
        // Only a session user is required; the DAO is chosen by the owner object's own customer
        // ID.
        return DaoManager.getInstance().getPrefDao(accountOwner.getCustomerId()).saveAccountOwner(accountOwner);
    }
    public AccountOwner getAccountOwner(long customerID) {
        User user = getUser();
        if ( user==null) return null;
        // The customer ID comes from the caller, not from the session.
        return DaoManager.getInstance().getPrefDao(customerID).getAccountOwner();
    }
    public AccountOrder getAccountOrder(long customerID) {
        User user = getUser();
        if ( user==null) return null;
        return DaoManager.getInstance().getPrefDao(customerID).getLastAccountOrder();
    }    

    public AccountOrder getSubscription() {
        // With no session or no CUSTOMER_ID this passes -1 on unchanged.
        return getAccountOrder(getCustomerIDFromSession());
    }

    public static AccountOrder getAccountOrderStatic(long customerID) {
        // Static and without any session or user check.
        return DaoManager.getInstance().getPrefDao(customerID).getLastAccountOrder();
    }

    public ArrayList<WBData> getWBList() {
        User user = getUser();
        if ( user==null) return null;
        long customerID = getCustomerID(user);
        return DaoManager.getInstance().getPrefDao(customerID).getWBList(-1);
    }

    public WBData addWBItem(WBData wbdata) throws Exception {
        User user = getUser();
        if ( user==null) return null;
        long customerID = getCustomerID(user);
        return DaoManager.getInstance().getPrefDao(customerID).addWBItem(wbdata);
    }

    public String deleteWBItem(WBData wbdata) {
        User user = getUser();
        if ( user==null) return "failed";
        long customerID = getCustomerID(user);
        boolean succeed=DaoManager.getInstance().getPrefDao(customerID).deleteWBItem(wbdata);
        return succeed==true?"succeed":"failed";
    }

    public WBData modifyWBItem(WBData wbdata) throws Exception {
        User user = getUser();
        if ( user==null) return null;
        long customerID = getCustomerID(user);
        return DaoManager.getInstance().getPrefDao(customerID).modifyWBItem(wbdata);
    }

    public BasePagingLoadResult<AccountOrder> getAccountOrders(BasePagingLoadConfig loadConfig) {
        // No user check; the customer comes from the session alone.
        return DaoManager.getInstance().getPrefDao(getCustomerIDFromSession()).getAccountOrders(loadConfig);
    }

	/**
	 * Returns true only when the renew request is answered with 201; protocol and I/O errors are
	 * logged and give false.
	 */
	public boolean renewSubscription() {
		HttpClient c = OrderNotificationServlet.createAPIClient();
		AccountOrder accountOrder = DaoManager.getInstance().getPrefDao(getCustomerIDFromSession()).getLastAccountOrder();
		String subScriptionId = accountOrder.getSubscriptionID();
		//https://api.fastspring.com/company/[code]/subscription/[subscriptionId]/renew
		PostMethod method = new PostMethod("https://api.fastspring.com/company/example-company/subscription/"+subScriptionId+"/renew");
		try
		{
			c.executeMethod(method);
			return method.getStatusCode() == 201;
		} catch (UnsupportedEncodingException e) {
			_logger.error("", e);
		}catch (HttpException e) {
			_logger.error("", e);
		} catch (IOException e) {
			_logger.error("", e);
		} 
		finally
		{
			// Runs on success, error and the early return alike, so the connection is always
			// released.
			method.releaseConnection();
		}		
		return false;	
	}

	/**
	 * On a 200 reply returns the last order with its agent count, and possibly edition, set to the
	 * new values; any other status or exception returns null.
	 */
	public AccountOrder updateSubscription(final String productPath, int agents) {
		AccountOrder accountOrder = null;
		String newProductPath = productPath;
		// A missing leading slash is added, e.g. "pro-5" becomes "/pro-5"; null stays null, so no
		// productPath element is sent.
		if(productPath!=null && !productPath.startsWith("/"))
		{
			newProductPath = "/" + productPath;
		}
		HttpClient c = OrderNotificationServlet.createAPIClient();
		accountOrder = DaoManager.getInstance().getPrefDao(getCustomerIDFromSession()).getLastAccountOrder();
		String subScriptionId = accountOrder.getSubscriptionID();
		//https://api.fastspring.com/company/[code]/subscription/[subscriptionId]
		PutMethod method = new PutMethod("https://api.fastspring.com/company/example-company/subscription/"+subScriptionId);
		String xml = buildSubscriptionXml( newProductPath, agents);
		RequestEntity requestEntity = null;
		try
		{
			requestEntity = new StringRequestEntity(xml, "application/xml", "utf-8");
			method.setRequestEntity(requestEntity);
			c.executeMethod(method);
			if(method.getStatusCode() == 200)
			{
				accountOrder.setAgents(agents);
				String edition = accountOrder.getEdition();
				// A path containing "ent" in any case, e.g. "/Enterprise-10", replaces
				// "Professional" with "Enterprise" in the edition name; other paths leave the
				// edition untouched.
				if(newProductPath != null && newProductPath.toLowerCase().contains("ent"))
				{
					String newEdition = StringUtil.replace(edition, "Professional", "Enterprise");
					accountOrder.setEdition(newEdition);
				}
			}
			else
			{
				// Any status but 200 means the change was not accepted, so no order is returned.
				accountOrder = null;
			}
		}
		catch (Exception e) 
		{
			// Catches encoding, I/O and runtime errors alike and reports failure as null.
			accountOrder = null;
			_logger.error("", e);
		}
		finally
		{
			method.releaseConnection();
		}
		return accountOrder;	
	}

	/**
	 * Builds the PUT body; for ("/pro", 5) the root reads
	 * <subscription><productPath>/pro</productPath><quantity>5</quantity><proration>true</proration><no-end-date/></subscription>.
	 */
	private String buildSubscriptionXml(final String productPath, int quantity) {
		Document document = DocumentHelper.createDocument();
        Element root = document.addElement( "subscription" );
        if(productPath!= null)
        {
        	Element nPath = root.addElement("productPath") ;
        	nPath.addText(productPath);
        }
        Element nQuantity = root.addElement("quantity") ;
        nQuantity.addText(String.valueOf(quantity));
         
        // prorate the subscription price on the change
        Element nProration = root.addElement("proration");
        nProration.addText("true") ;
        root.addElement("no-end-date") ;
        return document.asXML();
	}
	
    
}
