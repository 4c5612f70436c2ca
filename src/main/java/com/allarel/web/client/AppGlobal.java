package com.allarel.web.client;

import com.google.gwt.user.client.Window;

/**
 * Globals of the inventory/desktop client: its labels.
 */
public class AppGlobal {

	public static DesktopConstants getConstants() {
		return DesktopConstants.INSTANCE;
	}

	/** The label under key, or the key itself when there is none. */
	public static String getString(String key) {
		try {
			return DesktopConstants.INSTANCE.getString(key);
		} catch (RuntimeException e) {
			return key;
		}
	}

	public static void alert(String message) {
		Window.alert(message);
	}

	public static DesktopMessages getMessages() {
		return DesktopMessages.INSTANCE;
	}
}
