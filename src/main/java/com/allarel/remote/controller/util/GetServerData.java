package com.allarel.remote.controller.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

/**
 * The controller's line to RemoteImageServlet.hd for one remote session (the agent ID): it asks
 * the agent to start or stop sending its screen, hands it the input events and fetches the last
 * screen image the agent sent.
 */
public class GetServerData {
	private final String _url;
	private final String _sessionID;

	public GetServerData(String url, String sessionID) {
		_url = url;
		_sessionID = sessionID;
	}

	/**
	 * The agent sends its screen every interval milliseconds, in colour or in grey.
	 */
	public void start(boolean isColor, int interval) throws IOException {
		post("start", "&color=" + isColor + "&interval=" + interval);
	}

	public void sendEvents(String events) throws IOException {
		post("event", "&events=" + URLEncoder.encode(events, "UTF-8"));
	}

	public void stop() throws IOException {
		post("stop", "");
	}

	/**
	 * The last screen image of the agent, or null while it has sent none.
	 */
	public BufferedImage getImage() throws IOException {
		HttpURLConnection conn = open(_url + "?action=image&id=" + URLEncoder.encode(_sessionID, "UTF-8"));
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			check(conn);
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			return ImageIO.read(in);
		} finally {
			in.close();
		}
	}

	private void post(String action, String params) throws IOException {
		HttpURLConnection conn = open(_url);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(("action=" + action + "&id=" + URLEncoder.encode(_sessionID, "UTF-8") + params).getBytes("UTF-8"));
		out.close();
		check(conn);
		conn.getInputStream().close();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static void check(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_NO_CONTENT) {
			throw new IOException(conn.getURL() + " answered " + code);
		}
	}
}
