/*
 * STAND-IN, not product code: replaces the Zendesk server that the ticket import reads, which can't
 * be had here. A local HTTP server on 127.0.0.1 that serves, on the paths
 * com.fentenia.server.product.zendesk.Client asks for, a small fixed account (one group, one
 * organization, an agent and an end user, one view with one ticket) in the XML form XMLParser reads.
 * Give the import "http://127.0.0.1:<port>" as the Zendesk URL; any login is accepted.
 */
package com.fentenia.server.product.zendesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class ZendeskStandIn {
	static final Map<String, String> PAGES = new HashMap<String, String>();

	static {
		PAGES.put("/groups.xml", "<groups><group><id>1</id><name>Support</name><users/></group></groups>");
		PAGES.put("/organizations.xml", "<organizations><organization><id>10</id><name>Acme</name>"
				+ "<group-id>1</group-id><is-shared>false</is-shared><details>Acme Inc.</details>"
				+ "</organization></organizations>");
		PAGES.put("/users.xml", "<users>"
				+ "<user><id>100</id><name>agent1</name><roles>4</roles><email>agent1@example.com</email>"
				+ "<is-verified>true</is-verified><photo-url></photo-url><organization-id></organization-id>"
				+ "<groups><group><id>1</id><name>Support</name></group></groups>"
				+ "<created-at>2011-03-01T09:00:00+00:00</created-at></user>"
				+ "<user><id>101</id><name>customer1</name><roles>0</roles><email>customer1@example.com</email>"
				+ "<is-verified>true</is-verified><photo-url></photo-url><organization-id>10</organization-id>"
				+ "<groups></groups><created-at>2011-03-02T09:00:00+00:00</created-at></user>"
				+ "</users>");
		PAGES.put("/views.xml", "<views><view><id>5</id><title>All unsolved tickets</title></view></views>");
		PAGES.put("/rules/5.xml", "<tickets><ticket><nice-id>1</nice-id><subject>Printer is down</subject>"
				+ "<description>The printer on floor 2 prints nothing.</description>"
				+ "<requester-id>101</requester-id><assignee-id>100</assignee-id><ticket-type-id>3</ticket-type-id>"
				+ "<priority-id>3</priority-id><status-id>2</status-id>"
				+ "<created-at>2011-03-03T10:00:00+00:00</created-at><due-date></due-date><group-id>1</group-id>"
				+ "<organization-id>10</organization-id><problem-id></problem-id>"
				+ "<updated-at>2011-03-03T11:00:00+00:00</updated-at></ticket></tickets>");
	}

	/**
	 * Starts serving on the given port (0 picks a free one); stop it with stop(0).
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String page = PAGES.get(exchange.getRequestURI().getPath());
				byte[] body = (page == null ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + page).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
				exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Zendesk stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
