package com.fentenia.server.billing;

import com.common.server.CommonServlet;

import java.util.Properties;

import javax.servlet.http.HttpServlet;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

/**
 * FastSpring order handling. createAPIClient gives the client for the FastSpring company API
 * (subscription renewal and change).
 */
@SuppressWarnings("serial")
public class OrderNotificationServlet extends HttpServlet {

	/**
	 * A client that logs in to the API with the account in the server properties
	 * fastspring.api.user and fastspring.api.password. When fastspring.api.proxy (host:port) is set,
	 * the requests go through that proxy.
	 */
	public static HttpClient createAPIClient() {
		Properties props = CommonServlet.getConfig().getProperties();
		HttpClient client = new HttpClient();
		client.getParams().setAuthenticationPreemptive(true);
		client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(
				props.getProperty("fastspring.api.user"), props.getProperty("fastspring.api.password")));
		String proxy = props.getProperty("fastspring.api.proxy");
		if (proxy != null) {
			int colon = proxy.lastIndexOf(':');
			client.getHostConfiguration().setProxy(proxy.substring(0, colon), Integer.parseInt(proxy.substring(colon + 1)));
		}
		return client;
	}
}
