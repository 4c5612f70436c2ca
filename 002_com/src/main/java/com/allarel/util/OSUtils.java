package com.allarel.util;

public class OSUtils {
	public static String getOSName() {
		return System.getProperty("os.name");
	}

	public static boolean isWindows() {
		// Case-insensitive substring match on os.name.
		return getOSName().toUpperCase().indexOf("WINDOWS") >= 0;
	}

	/**
	 * Parsed once at class load. os.version must be a plain decimal such as "6.1", or class
	 * initialization fails.
	 */
	private static final double OS_VERSION = Double.parseDouble(System
			.getProperty("os.version"));
	private static final double VISTA_VERSION = 6.0;

	public static boolean isVistaOrLater() {
		return isWindows() && OS_VERSION >= VISTA_VERSION;
	}

	public static boolean isLinux() {
		return getOSName().toUpperCase().indexOf("LINUX") >= 0;
	}
}
