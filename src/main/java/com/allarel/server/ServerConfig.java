/*
 * Builds the server's file and directory paths from the base path and home held by the
 * CommonServlet configuration, reached through one lazily created shared instance. Each path is
 * the base path with a fixed suffix appended by plain concatenation, so the base path must end
 * with a separator.
 */
package com.allarel.server;

import com.common.server.CommonServlet;

public class ServerConfig 
{
	private static ServerConfig _instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ServerConfig getInstance()
	{
		if (_instance == null)
		{
			_instance = new ServerConfig();
		}
		return _instance;
	}
	
	public String getServerBasePath()
	{
		return CommonServlet.getConfig().getServerBasePath();
	}
	
	public String getServerHome()
	{
		return CommonServlet.getConfig().getServerHome();
	}
	
	public String getAgentDir()
	{
		// No separator is added here: a base of "/srv/app/" gives "/srv/app/agent".
		return getServerBasePath() + "agent";
	}
	
	public String getMappingFile()
	{
		return getServerBasePath() + "WEB-INF/conf/mapping.xml";
	}

	public String getJasperDir()
	{
		return getServerBasePath() + "WEB-INF/reports/";
	}

	public String getPortsDefFile()
	{
		return getServerBasePath() + "WEB-INF/conf/services";
	}
	
	public String getUpdateFilePath()
	{
		return getServerBasePath() + "update";
	}
	
	public String getCustomersDir()
	{
		return getServerBasePath() + "customers/";
	}
	
	/**
	 * Returns the per-customer directory with a trailing slash; for cid 42 this is the customers
	 * directory followed by "42/".
	 */
	public String getCustomerDir(long cid)
	{
		StringBuilder sb = new StringBuilder(getCustomersDir());
		sb.append(cid).append("/");
		return sb.toString();
	}
	
	/**
	 * Unlike getAgentDir(), this points inside the customer's directory, at customers/<cid>/agent/
	 * with a trailing slash.
	 */
	public String getAgentDir(long cid)
	{
		StringBuilder sb = new StringBuilder(getCustomersDir());
		sb.append(cid).append("/").append("agent").append("/");
		return sb.toString();
	}

	public String getAgentFile(long cid)
	{
		return getAgentDir(cid) + "agent_installer.exe";
	}

	public String getProgramsDir(long cid)
	{
		StringBuilder sb = new StringBuilder(getCustomersDir());
		sb.append(cid).append("/").append("programs").append("/");
		return sb.toString();
	}

	public String getCustomScriptsDir(long cid)
	{
		StringBuilder sb = new StringBuilder(getCustomersDir());
		sb.append(cid).append("/").append("scripts").append("/");
		return sb.toString();
	}
}
