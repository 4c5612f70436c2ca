package com.common.server;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * The server's texts (com/common/server/ServerBundle*.properties). A key without a text is
 * returned as it is, so names that are not keys pass through unchanged.
 */
public class ServerBundle
{
	private static final String BUNDLE = "com.common.server.ServerBundle";

	public static String getMessage(String key)
	{
		return getMessage(Locale.ENGLISH, key);
	}

	/**
	 * The text in the language of the request.
	 */
	public static String getMessage(HttpServletRequest req, String key)
	{
		return getMessage(req.getLocale(), key);
	}

	private static String getMessage(Locale locale, String key)
	{
		if (key == null)
			return null;
		try
		{
			return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	public static boolean isChiniese(HttpServletRequest req)
	{
		return Locale.CHINESE.getLanguage().equals(req.getLocale().getLanguage());
	}
}
