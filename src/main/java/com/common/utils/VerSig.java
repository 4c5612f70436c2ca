package com.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Checks a licence file: a properties file signed with the vendor's private key. The vendor's
 * public key does not ship with this code, so no signature can be verified and every licence is
 * refused.
 */
public class VerSig
{
	/**
	 * Loads the licence into the properties and tells whether its signature is valid: never, as
	 * there is no key to check it with.
	 */
	public static boolean verify(String path, Properties license) throws IOException
	{
		InputStream in = new FileInputStream(path);
		try
		{
			license.load(in);
		}
		finally
		{
			in.close();
		}
		return false;
	}

	/**
	 * With checkHost, the licence's "host" must name this machine (case ignored).
	 */
	public static boolean verifyProperties(Properties license, boolean checkHost) throws IOException
	{
		if (!checkHost)
			return true;
		String host = license.getProperty("host");
		return host != null && host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName());
	}
}
