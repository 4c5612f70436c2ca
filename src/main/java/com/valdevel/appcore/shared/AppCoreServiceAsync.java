/*
 * Asynchronous twin of AppCoreService for the GWT-RPC proxy. Each method keeps the synchronous
 * parameters in order and adds an AsyncCallback typed with the synchronous return type, with Void
 * for void. Names and parameters must stay in step with AppCoreService.
 */
package com.valdevel.appcore.shared;

import com.valdevel.appcore.shared.event.TaskEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface AppCoreServiceAsync {
	void getSettings(String locale, String email, AsyncCallback<Map<String, String>> callback);

	void getLicenseState(String locale, String email, AsyncCallback<LicenseState> callback);

	void getPrivacySettings(String locale, String actor, AsyncCallback<PrivacySettings> callback);

	void setPrivacySettings(String locale, String actor, PrivacySettings privacySettings,
			AsyncCallback<Void> callback);

	void requestData(String locale, String actor, AsyncCallback<Void> callback);

	void deleteAccount(String locale, String actor, AsyncCallback<Void> callback);

	void generateAccountKey(String locale, String actor, String accountKeyConfig, AsyncCallback<String> callback);

	/**
	 * The server removes each event as it hands it out, so a key from an EventsAvailableEvent
	 * yields its event at most once.
	 */
	void getAvailableEvents(ArrayList<String> keys, int size, AsyncCallback<List<TaskEvent>> callback);
}
