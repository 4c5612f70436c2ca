package com.allarel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSUtils {
	public static String getOSName() {
		return System.getProperty("os.name");
	}

	public static boolean isWindows() {
		// Case-insensitive substring match on os.name.
		return getOSName().toUpperCase().indexOf("WINDOWS") >= 0;
	}

	/**
	 * Parsed once at class load from the leading "major.minor" part of os.version, such as
	 * "6.1"; 0 if it has no leading number.
	 */
	private static final double OS_VERSION = parseVersion(System
			.getProperty("os.version"));

	private static double parseVersion(String version) {
		Matcher m = Pattern.compile("^\\d+(\\.\\d+)?").matcher(version);
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}
	private static final double VISTA_VERSION = 6.0;

	public static boolean isVistaOrLater() {
		return isWindows() && OS_VERSION >= VISTA_VERSION;
	}

	public static boolean isLinux() {
		return getOSName().toUpperCase().indexOf("LINUX") >= 0;
	}
}
