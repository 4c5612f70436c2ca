package com.fentenia.server.product.zendesk;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Reads the XML lists of a Zendesk account (groups, organizations, users, views and the tickets of
 * a view) with the account's login. The text goes to XMLParser.
 */
public class Client {
	private final String url;
	private final HttpClient httpClient = new HttpClient();

	/**
	 * @param url the account's address, e.g. "https://acme.zendesk.com"
	 */
	public Client(String url, String username, String password) {
		this.url = url;
		httpClient.getParams().setAuthenticationPreemptive(true);
		httpClient.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
	}

	public String getGroups() throws IOException {
		return get("/groups.xml");
	}

	public String getOrganizations() throws IOException {
		return get("/organizations.xml");
	}

	public String getUsers() throws IOException {
		return get("/users.xml");
	}

	public String getViews() throws IOException {
		return get("/views.xml");
	}

	public String getTicketsByView(long viewID) throws IOException {
		return get("/rules/" + viewID + ".xml");
	}

	private String get(String path) throws IOException {
		GetMethod method = new GetMethod(url + path);
		try {
			int status = httpClient.executeMethod(method);
			if (status != HttpStatus.SC_OK)
				throw new IOException("Zendesk " + path + " answered " + status);
			return method.getResponseBodyAsString();
		} finally {
			method.releaseConnection();
		}
	}
}
