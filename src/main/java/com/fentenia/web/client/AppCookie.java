package com.fentenia.web.client;

import com.google.gwt.user.client.Cookies;

import java.util.Date;

/**
 * The help desk's browser cookies: the sign-in cookie that a password change hands back
 * (UserService.changePassword) and named flags such as "_Tid" and "_SPd".
 */
public class AppCookie {

	/** The cookie that holds the signed-in user's encoded name and password. */
	public static final String LOGIN = "_Lgn";

	private static final long DAYS_30 = 30L * 24 * 60 * 60 * 1000;

	public static void setCookie(String name, String value) {
		Cookies.setCookie(name, value, new Date(new Date().getTime() + DAYS_30));
	}

	public static void setCookie(String value) {
		setCookie(LOGIN, value);
	}

	public static String getCookie(String name) {
		return Cookies.getCookie(name);
	}

	public static void removeCookie() {
		Cookies.removeCookie(LOGIN);
	}

	public static void removeCookie(String name) {
		Cookies.removeCookie(name);
	}
}
