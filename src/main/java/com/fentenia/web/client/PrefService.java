/*
 * Declares the server calls that read and store preferences, permissions and account data.
 * PrefServiceAsync must keep the same parameter types and order, and each return value is
 * serialized back to the client.
 */
package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.AccountOrder;
import com.fentenia.data.AccountOwner;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.PrefPersonal;
import com.fentenia.data.PrefTechnician.PrefPermission;
import com.fentenia.data.Preferences;
import com.fentenia.data.User;
import com.fentenia.data.UserAdmission.WBData;

import java.util.ArrayList;

/**
 * GWT RPC service for personal and customer preferences, the white/black list, the account owner
 * and the billing subscription. PrefServiceAsync mirrors every method with a trailing callback.
 */
public interface PrefService extends RemoteService {
	public Preferences getPreferences();

	/**
	 * The time offset travels as a separate int after the preferences object, so both sides must
	 * keep this argument order.
	 */
	public PrefPersonal savePrefPersonal(PrefPersonal prefPersonal, int timeOffset);

	public PrefGlobal savePrefCustomer(PrefGlobal prefCustomer, int timeZone);

	public PrefPermission getPrefPermission(User user);

	public String savePrefPermission(User user, PrefPermission prefPermission);

	public AccountOwner saveAccountOwner(AccountOwner accountOwner);

	public AccountOwner getAccountOwner(long customerID);

	public AccountOrder getAccountOrder(long customerID);

	public AccountOrder getSubscription();

	public ArrayList<WBData> getWBList();

	/**
	 * An Exception thrown here is sent back to the client and reaches the async callback's
	 * onFailure, never its onSuccess.
	 */
	public WBData addWBItem(WBData wbdata) throws Exception;

	public String deleteWBItem(WBData wbdata);

	/**
	 * May throw like addWBItem, and the failure goes to onFailure in the same way.
	 */
	public WBData modifyWBItem(WBData wbdata) throws Exception;

	/**
	 * Takes the concrete BasePagingLoadConfig class, so the async twin must declare that class
	 * too, not the PagingLoadConfig interface.
	 */
	public PagingLoadResult<AccountOrder> getAccountOrders(BasePagingLoadConfig loadConfig);

	/**
	 * Returns a primitive boolean, which the client callback receives boxed as Boolean.
	 */
	public boolean renewSubscription();

	public AccountOrder updateSubscription(String productPath, int agents);
}
