/*
 * A GWT Messages interface: each method maps to the property of the same name. Unlike
 * DesktopConstants, a message may take arguments, as confirm_delete_user does.
 */
package com.allarel.web.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

/**
 * Messages of the inventory/desktop client (DesktopMessages.properties).
 */
public interface DesktopMessages extends Messages {

	DesktopMessages INSTANCE = GWT.create(DesktopMessages.class);

	String please_select_hard_disk_volume();

	String user_exists();

	String new_user_is_not_allowed_under_current_license();

	/**
	 * The name argument is formatted into the message text where its pattern places argument {0}.
	 */
	String confirm_delete_user(String name);
}
