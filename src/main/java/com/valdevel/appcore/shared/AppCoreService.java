package com.valdevel.appcore.shared;

import com.valdevel.appcore.shared.event.TaskEvent;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The services every application on the core uses: settings, licence state, privacy and the events
 * too large to be pushed.
 */
@RemoteServiceRelativePath("core")
public interface AppCoreService extends RemoteService {
	Map<String, String> getSettings(String locale, String email);

	LicenseState getLicenseState(String locale, String email);

	PrivacySettings getPrivacySettings(String locale, String actor);

	void setPrivacySettings(String locale, String actor, PrivacySettings privacySettings);

	void requestData(String locale, String actor);

	void deleteAccount(String locale, String actor);

	String generateAccountKey(String locale, String actor, String accountKeyConfig);

	List<TaskEvent> getAvailableEvents(ArrayList<String> keys, int size);
}
