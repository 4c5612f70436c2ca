/*
 * STAND-IN, not product code: replaces the FastSpring order/billing API, which can't be had here.
 * A local server on 127.0.0.1 that answers every request, the CONNECT of an https request through a
 * proxy included, with "402 Payment Required": the account is unpaid, so no renewal or plan change
 * goes through. Point OrderNotificationServlet.createAPIClient at it with the server property
 * fastspring.api.proxy=127.0.0.1:<port>.
 */
package com.fentenia.server.billing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class BillingApiStandIn {
	private final ServerSocket socket;

	/**
	 * Starts answering on the given port (0 picks a free one).
	 */
	public BillingApiStandIn(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					try {
						answer(socket.accept());
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	private static void answer(Socket client) throws IOException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			int length = 0;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(line.substring(15).trim());
			}
			for (int i = 0; i < length; i++)
				in.read();
			OutputStream out = client.getOutputStream();
			out.write("HTTP/1.1 402 Payment Required\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
			out.flush();
		} finally {
			client.close();
		}
	}

	public static void main(String[] args) throws Exception {
		BillingApiStandIn standIn = new BillingApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Billing API stand-in on 127.0.0.1:" + standIn.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
