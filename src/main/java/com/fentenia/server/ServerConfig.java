package com.fentenia.server;

import com.common.server.CommonServlet;
import com.common.utils.FilePath;
import com.fentenia.data.User;

import java.io.File;

/**
 * Paths of the help desk, after the pattern of com.allarel.server.ServerConfig. The web home is the
 * servlet base path (ending with a separator); the server data path (attachments, descriptions,
 * indexes, event logs) lies under the server home, outside the web application.
 */
public class ServerConfig
{
	private static ServerConfig _instance;

	public static synchronized ServerConfig getInstance()
	{
		if (_instance == null)
		{
			_instance = new ServerConfig();
		}
		return _instance;
	}

	public String getWebHome()
	{
		return CommonServlet.getConfig().getServerBasePath();
	}

	public String getServerHome()
	{
		return CommonServlet.getConfig().getServerHome();
	}

	/**
	 * Ends with a separator: callers append FilePath.getBaseDirectory(cid) directly, and others
	 * "/ticket_index" or "/" + name.
	 */
	public String getServerDataPath()
	{
		return getServerHome() + "/data/";
	}

	/**
	 * Uploads waiting to be attached; wiped at startup.
	 */
	public String getServerDataTempPath()
	{
		return getServerDataPath() + "temp";
	}

	/**
	 * Public files of a customer (the logo), served under the web application's "data" folder.
	 */
	public String getCustomWebDataPath(long cid)
	{
		String path = getWebHome() + "data/" + FilePath.getBaseDirectory(cid);
		new File(path).mkdirs();
		return path;
	}

	/**
	 * Public files of a user (the photo and its thumbnail), inside the customer's folder.
	 */
	public String getUserWebDataPath(User user)
	{
		String path = getCustomWebDataPath(user.getCustomerID()) + "/" + FilePath.getBaseDirectory(user.getId(), 3);
		new File(path).mkdirs();
		return path;
	}
}
