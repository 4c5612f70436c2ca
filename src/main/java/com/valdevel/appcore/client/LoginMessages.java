/*
 * Two translatable texts, which GWT generates from these defaults.
 */
package com.valdevel.appcore.client;

import com.google.gwt.i18n.client.Messages;

public interface LoginMessages extends Messages {
	@DefaultMessage("Getting started")
	String gettingStarted();

	@DefaultMessage("Sign in")
	String login();
}
