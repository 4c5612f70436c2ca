package com.fentenia.server;

import com.common.client.data.AppEdition;
import com.common.server.CommonServlet;
import com.common.server.Dao;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Edition and site settings of the help desk, read from the edition properties and the stored
 * properties.
 */
public class ServerSettings {
	static Log _logger = LogFactory.getLog(ServerSettings.class);
	private static final ServerSettings _instance = new ServerSettings();

	public static ServerSettings getInstance() {
		return _instance;
	}

	public AppEdition.Edition getEdition() {
		return CommonServlet.getConfig().isMSPEdition() ? AppEdition.Edition.MSP : AppEdition.Edition.STANDARD;
	}

	public boolean isMsp() {
		return getEdition() == AppEdition.Edition.MSP;
	}

	public boolean isStandard() {
		return getEdition() == AppEdition.Edition.STANDARD;
	}

	/**
	 * The "users" edition property (CommonServlet sets it, a licence may raise it).
	 */
	public int getMaxUserCount() {
		Object users = CommonServlet.getConfig().getProperties().get("users");
		return users == null ? 0 : Integer.parseInt(users.toString().trim());
	}

	/**
	 * True once MainServlet has done the first-run seeding ("hd_initialized").
	 */
	public boolean initialized() {
		try {
			return "true".equals(Dao.getProperty("hd_initialized"));
		} catch (Exception e) {
			_logger.error("", e);
			return false;
		}
	}

	/**
	 * In the MSP edition the help desk runs beside the desktop: the customer worked on is the one
	 * kept in the session, not the user's own.
	 */
	public boolean workingWithDesktop() {
		return isMsp();
	}

	/**
	 * Public URL of the help desk, ending with "/", built from the stored site.server and
	 * site.port; links in mails append "helpdesk.html?...".
	 */
	public String getServerHome() {
		String server = null;
		String port = null;
		try {
			server = Dao.getProperty("site.server");
			port = Dao.getProperty("site.port");
		} catch (Exception e) {
			_logger.error("", e);
		}
		if (server == null || server.length() == 0)
			server = "localhost";
		if (port == null || port.length() == 0)
			port = "8080";
		return "http://" + server + ":" + port + CommonServlet.SERVLET_CONTEXT_PATH + "/";
	}
}
