package com.common.server;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The settings shared by the servlets: the web application's directory, the server's directory,
 * and the edition properties (WEB-INF/conf/edition.properties, read at construction, plus what
 * CommonServlet adds: licence and trial properties).
 */
public class ServerCommonConfig
{
	static Log _logger = LogFactory.getLog(ServerCommonConfig.class);

	private String _basePath;
	private Properties _properties = new Properties();

	/**
	 * basePath is the web application's directory.
	 */
	public ServerCommonConfig(String basePath)
	{
		_basePath = basePath.endsWith("/") || basePath.endsWith(File.separator) ? basePath : basePath + "/";
		File f = new File(_basePath + "WEB-INF/conf/edition.properties");
		if (f.exists())
		{
			try
			{
				Reader reader = new FileReader(f);
				try
				{
					_properties.load(reader);
				}
				finally
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				_logger.error("", e);
			}
		}
	}

	/**
	 * The web application's directory, ending with a separator.
	 */
	public String getServerBasePath()
	{
		return _basePath;
	}

	/**
	 * The servlet container's directory, which holds conf, logs and scripts.
	 */
	public String getServerHome()
	{
		return System.getProperty("catalina.home");
	}

	public Properties getProperties()
	{
		return _properties;
	}

	public void setProperties(Properties properties)
	{
		_properties.putAll(properties);
	}

	public void setProperty(String name, String value)
	{
		_properties.setProperty(name, value);
	}

	public boolean isMSPEdition()
	{
		return Boolean.parseBoolean(_properties.getProperty("msp"));
	}

	public boolean isHostedEdition()
	{
		return Boolean.parseBoolean(_properties.getProperty("hosted"));
	}

	public boolean isLicensed()
	{
		return Boolean.parseBoolean(_properties.getProperty("licensed"));
	}

	/**
	 * The mail server of the hosted edition, which holds the customers' mail accounts.
	 */
	public String getHostedEmailServer()
	{
		return _properties.getProperty("mail.server", "localhost");
	}

	/**
	 * Days a ticket stays marked as spam before it is purged.
	 */
	public int getSpamKeepDays()
	{
		return Integer.parseInt(_properties.getProperty("spam.keep.days", "30"));
	}

	/**
	 * Days a ticket stays in the trash before it is purged.
	 */
	public int getTrashKeepDays()
	{
		return Integer.parseInt(_properties.getProperty("trash.keep.days", "30"));
	}

	/**
	 * Hours between two updates of the customers' disk usage.
	 */
	public int getCheckStorageHours()
	{
		return Integer.parseInt(_properties.getProperty("storage.check.hours", "24"));
	}
}
