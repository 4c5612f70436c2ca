/*
 * Callback form of ImportService. Each import call's String answer arrives later in its callback.
 */
package com.fentenia.web.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketView;
import com.fentenia.data.UserImportAD.UserImportAdOption;
import com.fentenia.data.UserImportCsv.UserImportCsvOption;

import java.util.List;

/**
 * Client-side twin of ImportService.
 */
public interface ImportServiceAsync {
	public void importUsers(String str, UserImportCsvOption option, AsyncCallback<String> callback);

	/**
	 * This overloads importUsers by parameter list, and the pair must stay matched with
	 * ImportService's two overloads for GWT to pair them.
	 */
	public void importUsers(UserImportAdOption option, AsyncCallback<String> callback);

	/**
	 * The views this answers can be passed back to importZendesk with the same url and
	 * credentials.
	 */
	public void getZendeskViews(String url, String username, String password, AsyncCallback<List<TicketView>> callback);

	public void importZendesk(String url, String username, String password, List<TicketView> views,
			AsyncCallback<String> callback);
}
