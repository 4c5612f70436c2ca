/*
 * GWT binds each method to the property key of the same name at compile time, so every method here
 * needs a matching key in the properties files. Because the interface extends ConstantsWithLookup,
 * AppGlobal.getString can also fetch a label by its key string at run time, falling back to the
 * key itself.
 */
package com.allarel.web.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Labels of the inventory/desktop client (DesktopConstants.properties); AppGlobal.getString looks
 * them up by key.
 */
public interface DesktopConstants extends ConstantsWithLookup {

	/**
	 * GWT.create builds the generated implementation once, when the interface is initialised, and
	 * all code shares that one instance.
	 */
	DesktopConstants INSTANCE = GWT.create(DesktopConstants.class);

	String active_setup_temp_folders();

	/**
	 * Method names double as lookup keys, so getString("add_user") returns the same text as
	 * add_user().
	 */
	String add_user();

	String all();

	String cancel();

	String cleanup_hard_drive();

	String close();

	String computer();

	String configure_the_options_for_defragmentation_of_the_disk();

	String configure_the_options_to_check_the_disk();

	String content_indexer_cleaner();

	String customer();

	String customer_details();

	String delete_user();

	String description();

	String domain();

	String downloaded_program_files();

	String email();

	String error();

	String failed_to_add();

	String failed_to_delete();

	String failed_to_update();

	String family();

	String fix_error_on_disk();

	String force_defragmentation();

	String hard_disk_clean_heading();

	String hard_disk_defragment();

	String height();

	/**
	 * Renaming a method here changes its key, which breaks both the properties entry and any
	 * getString call that uses the old name.
	 */
	String ie_proxy_bypass();

	String ie_proxy_not_bypass();

	String ie_proxy_preserv();

	String internet_cache_files();

	String just_analyze();

	String mac();

	String manufacturer();

	String memory();

	String memory_dump_files();

	String model();

	String modify_user();

	String name();

	String number_of_items();

	String office_setup_files();

	String offline_files();

	String offline_pages_files();

	String ok();

	String old_chkdsk_files();

	String product();

	String quick_check();

	String recycle_bin();

	String remote_desktop_cache_files();

	String role();

	String setup_log_files();

	String status();

	String system_restore();

	String temporary_files();

	String temporary_offline_files();

	String type();

	String unknown();

	String user_name();

	String verbose_mode();

	String version();

	String volume();

	String warning();

	String webclient_and_webpublisher_cache();

	/**
	 * To add a label, add a method here and a key spelled the same way to the properties files.
	 */
	String width();
}
