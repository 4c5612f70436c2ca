package com.fentenia.web.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.TicketView;
import com.fentenia.data.UserImportAD.UserImportAdOption;
import com.fentenia.data.UserImportCsv.UserImportCsvOption;

import java.util.List;

/**
 * GWT RPC service for importing users (CSV text or Active Directory) and Zendesk data.
 * ImportServiceAsync mirrors it.
 */
public interface ImportService extends RemoteService {
	public String importUsers(String str, UserImportCsvOption option);

	public String importUsers(UserImportAdOption option);

	public List<TicketView> getZendeskViews(String url, String username, String password);

	public String importZendesk(String url, String username, String password, List<TicketView> views);
}
