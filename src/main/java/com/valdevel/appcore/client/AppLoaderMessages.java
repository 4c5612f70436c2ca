/*
 * Holds the loader's single translatable text, generated by GWT.create.
 */
package com.valdevel.appcore.client;

import com.google.gwt.i18n.client.Messages;

public interface AppLoaderMessages extends Messages {
	@DefaultMessage("Please wait...")
	String pleaseWait();
}
