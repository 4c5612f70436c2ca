/*
 * Lets client code call PrefService without blocking. Each method sends the same arguments in the
 * same order and hands the result, or the server's exception, to the trailing callback. Each call
 * returns at once, so code that needs the result must run inside onSuccess.
 */
package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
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
 * Client-side twin of PrefService.
 */
public interface PrefServiceAsync {
	public void getPreferences(AsyncCallback<Preferences> callback);

	public void savePrefPersonal(PrefPersonal prefPersonal, int timeOffset, AsyncCallback<PrefPersonal> callback);

	public void savePrefCustomer(PrefGlobal prefCustomer, int timeZone, AsyncCallback<PrefGlobal> callback);

	public void getPrefPermission(User user, AsyncCallback<PrefPermission> callback);

	public void savePrefPermission(User user, PrefPermission prefPermission, AsyncCallback<String> callback);

	public void saveAccountOwner(AccountOwner accountOwner, AsyncCallback<AccountOwner> callback);

	public void getAccountOwner(long customerID, AsyncCallback<AccountOwner> callback);

	public void getAccountOrder(long customerID, AsyncCallback<AccountOrder> callback);

	public void getSubscription(AsyncCallback<AccountOrder> callback);

	public void getWBList(AsyncCallback<ArrayList<WBData>> callback);

	/**
	 * If PrefService.addWBItem throws, the exception arrives here through onFailure.
	 */
	public void addWBItem(WBData wbdata, AsyncCallback<WBData> callback);

	public void deleteWBItem(WBData wbdata, AsyncCallback<String> callback);

	/**
	 * Failures of modifyWBItem also come back only through onFailure.
	 */
	public void modifyWBItem(WBData wbdata, AsyncCallback<WBData> callback);

	/**
	 * The parameter type must stay BasePagingLoadConfig to match the service signature exactly.
	 */
	public void getAccountOrders(BasePagingLoadConfig loadConfig, AsyncCallback<PagingLoadResult<AccountOrder>> callback);

	/**
	 * Boolean is the boxed form of the service's primitive boolean return.
	 */
	public void renewSubscription(AsyncCallback<Boolean> callback);

	/**
	 * The order productPath, then agents, must match PrefService.updateSubscription, or proxy
	 * generation fails.
	 */
	public void updateSubscription(String productPath, int agents, AsyncCallback<AccountOrder> callback);
}
