/*
 * Configures and licenses the web application at startup, and holds static state that the other
 * server classes read. When the container calls init, it records the context path and builds the
 * shared ServerCommonConfig. It then stores a first-start timestamp through Dao and merges edition
 * properties, version constants and, for the MSP edition, trial-expiry flags into that config.
 * Finally it applies the signed license file. getConfig returns null until init has run.
 * applyLicense can be called again later to refresh the licensed flag and the license properties.
 */
package com.common.server;

import com.common.utils.VerSig;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import javax.naming.NamingException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class CommonServlet extends HttpServlet
{
	/**
	 * The desktop pair goes into the startup log line, and all four constants are written into the
	 * edition properties, where they replace any keys of the same name read from
	 * edition.properties.
	 */
	public static final String DESKTOP_VERSION = "2.5";
	public static final String DESKTOP_BUILD = "1498";
	public static final String HELPDESK_VERSION = "2.5";
	public static final String HELPDESK_BUILD = "1498";
	
	public static final int TRIAL_DAY = 30;
	
	// property names
	public static final String SESSION_TIMEOUT = "session.timeout";
	
	/**
	 * Assigned once in init from the servlet context, so it is null before the servlet starts.
	 */
	public static String SERVLET_CONTEXT_PATH;

	/**
	 * Shared by every static method here and reached by other classes through getConfig; it is
	 * null until init assigns it.
	 */
	private static ServerCommonConfig _config;
	/**
	 * Read by isLicensedEdition and rewritten on each applyLicense call; it keeps its old value if
	 * init fails before applyLicense.
	 */
	static boolean _isLicensed = false;

	static Log _logger = LogFactory.getLog(CommonServlet.class);
	
	/**
	 * The relative path is appended with no separator, so the server base path is expected to end
	 * with one; a missing file throws IOException, which init catches.
	 */
	private static Properties getEditionProps() throws IOException
	{
		String path = _config.getServerBasePath() + "WEB-INF/conf/edition.properties";
		Properties editionProps = new Properties();
		Reader reader = new FileReader(path);
		editionProps.load(reader);
		reader.close();
		
		return editionProps;
	}

	public void init()
	{
		SERVLET_CONTEXT_PATH = getServletContext().getContextPath();
		_logger.info("*** OS:" + System.getProperty("os.name") + "; OS.Version:" + System.getProperty("os.version")
				+ "; Version:" + DESKTOP_VERSION + "; Build:" + DESKTOP_BUILD + "; Base path:" + SERVLET_CONTEXT_PATH);
		// This must come before the try block, because getEditionProps, the MSP check and
		// applyLicense all read _config.
		_config = new ServerCommonConfig(getServletContext().getRealPath("/"));

		try
		{
			// The timestamp is stored only when absent or empty, so the trial is counted from the
			// very first start and not from each restart.
			String firstStartTime = Dao.getProperty("FIRST_START_TIME");
			if (firstStartTime == null || firstStartTime.length() == 0)
			{
				firstStartTime = System.currentTimeMillis() + "";
				Dao.setProperty("FIRST_START_TIME", firstStartTime);
			}

			Properties editionProps = getEditionProps();
			editionProps.setProperty("desktop.version", DESKTOP_VERSION);
			editionProps.setProperty("helpdesk.version", HELPDESK_VERSION);
			editionProps.setProperty("desktop.build", DESKTOP_BUILD);
			editionProps.setProperty("helpdesk.build", HELPDESK_BUILD);

			// These fixed values overwrite any agentCount or users entries from
			// edition.properties.
			editionProps.setProperty("agentCount", "30");
			editionProps.setProperty("users", "1");

			boolean isMSP = getConfig().isMSPEdition();
			if (isMSP)
			{
				long firstStartTimeMs = Long.parseLong(firstStartTime);
				// For example, a first start at 2,000,000,000 ms plus TRIAL_DAY adds 30 calendar
				// days, and only the yyyy-MM-dd date is stored for display.
				Date expireDate = DateUtils.addDays(new Date(firstStartTimeMs), TRIAL_DAY);
				editionProps.setProperty("expire", DateFormatUtils.format(expireDate, "yyyy-MM-dd"));

				// 30 days in milliseconds is 2,592,000,000. A current time earlier than the first
				// start also counts as expired, so setting the clock back does not extend the
				// trial.
				long trialPeriod = 1L * 30 * 24 * 3600 * 1000;
				long expireTime = firstStartTimeMs + trialPeriod;
				long currentTime = System.currentTimeMillis();
				boolean expired = currentTime > expireTime || currentTime < firstStartTimeMs;
				editionProps.setProperty("expired", expired + "");
			}

			// The edition values are merged before applyLicense, so license properties set
			// afterwards take precedence on shared keys.
			getConfig().setProperties(editionProps);

			_logger.info("*** Edition. isMSP: " + getConfig().isMSPEdition() + "; user.language="
					+ System.getProperty("user.language") + "; user.country=" + System.getProperty("user.country"));
			applyLicense();
		}
		catch (Exception e)
		{
			// Any failure, such as a missing edition.properties or a database error, is only
			// logged, and the remaining steps, including applyLicense, are skipped.
			_logger.error("", e);
		}
	}

	public static void applyLicense() throws IOException
	{
		boolean isMSP = getConfig().isMSPEdition();
		// A null result means there is no usable license; "licensed" is always written, but
		// license properties are merged only on success.
		Properties license = parseLicense(isMSP);
		_isLicensed = (license != null);
		getConfig().setProperty("licensed", Boolean.toString(_isLicensed));
		if (_isLicensed)
		{
			getConfig().setProperties(license);
		}
	}

	private static Properties parseLicense(boolean isMSP) throws IOException
	{
		String path = getConfig().getServerBasePath() + "WEB-INF/conf/license.txt";
		File f = new File(path);
		if (f.exists())
		{
			Properties license = new Properties();
			// The empty Properties passed in is the object checked for "msp" and returned
			// afterwards.
			boolean isValidLicense = VerSig.verify(path, license);
			if (isValidLicense)
			{
				isValidLicense = VerSig.verifyProperties(license, true);
				if (!isValidLicense)
				{
					_logger.error("host names do not match.");
					return null;
				}
				else
				{
					// A license without an "msp" entry counts as non-MSP, so an MSP edition
					// rejects it.
					if (isMSP && !license.getProperty("msp", "false").equals("true"))
					{
						_logger.error("License is not an MSP license");
						return null;
					}
				}

				return license;
			}
			else
			{
				_logger.error("license file is not valid.");
				return null;
			}
		}
		else
		{
			_logger.error("license file does not exist.");
			return null;
		}
	}

	/**
	 * Runs the same checks as parseLicense but returns the literal string "true" on success, or a
	 * readable reason, and changes no state.
	 */
	public static String validateLicense() throws IOException
	{
		String path = getConfig().getServerBasePath() + "WEB-INF/conf/license.txt";
		File f = new File(path);
		if (f.exists())
		{
			Properties license = new Properties();
			boolean isLicensed = VerSig.verify(path, license);
			if (isLicensed)
			{
				isLicensed = VerSig.verifyProperties(license, true);
				if (!isLicensed)
				{
					return "Host names do not match.";
				}
				else
				{
					if (getConfig().isMSPEdition() && !license.getProperty("msp", "false").equals("true"))
					{
						return "License is not an MSP license.";
					}
				}
			}
			else
			{
				return "License file is not valid.";
			}
			return "true";
		}
		else
		{
			return "License file does not exist.";
		}
	}

	public static boolean isLicensedEdition()
	{
		return _isLicensed;
	}

	public static HttpSession createSession(HttpServletRequest request)
	{
		HttpSession session = request.getSession(true);

		try
		{
			String t = Dao.getProperty(SESSION_TIMEOUT);
			// The stored timeout is in minutes; with no value the default is 30, giving 60 * 30 =
			// 1800 seconds.
			session.setMaxInactiveInterval(60 * (t == null ? 30 : Integer.parseInt(t)));
		}
		catch (NamingException e)
		{
			_logger.error("error", e);
		}
		catch (SQLException e)
		{
			_logger.error("error", e);
		}
		return session;
	}

	public static ServerCommonConfig getConfig()
	{
		return _config;
	}
}
