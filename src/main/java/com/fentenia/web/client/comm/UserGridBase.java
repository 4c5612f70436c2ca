/*
 * Gives subclasses the user grid's column configurations and localized titles. createColumnConfigs
 * walks columnNames in order, making "validated" and "suspended" check columns 70 pixels wide and
 * every other name a text column, 180 wide for "email" and 110 otherwise. getColumnTitle turns
 * each name into its AppConstants label.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.grid.CheckColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * The user grid's columns: the ModelUser fields the server sorts by (ServiceConstants
 * USER_FIELD_NAMES, in its order), the first being the initial sort; the yes/no fields are check
 * columns (TabUserBase adds the one at index 6 as a plug-in).
 */
public abstract class UserGridBase extends ContentPanel {

	/**
	 * Subclasses may replace this array. Each entry is both the column's property key and its
	 * fallback title.
	 */
	protected String[] columnNames = { "name", "email", "role", "phone", "groups", "organizations", "validated", "registerDate", "lastLogin", "suspended" };

	protected List<ColumnConfig> createColumnConfigs() {
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		for (String name : columnNames) {
			// Only these two names become check columns, so a new yes/no field has to be added
			// here as well.
			if ("validated".equals(name) || "suspended".equals(name))
				columns.add(new CheckColumnConfig(name, getColumnTitle(name), 70));
			else
				columns.add(new ColumnConfig(name, getColumnTitle(name), "email".equals(name) ? 180 : 110));
		}
		return columns;
	}

	protected String getColumnTitle(String name) {
		if ("name".equals(name)) {
			return AppGlobal.getAppConstants().labelUserName();
		} else if ("email".equals(name)) {
			return AppGlobal.getAppConstants().labelEmail();
		} else if ("role".equals(name)) {
			return AppGlobal.getAppConstants().labelUserRole();
		} else if ("phone".equals(name)) {
			return AppGlobal.getAppConstants().labelPhone();
		} else if ("groups".equals(name)) {
			return AppGlobal.getAppConstants().labelGroups();
		} else if ("organizations".equals(name)) {
			return AppGlobal.getAppConstants().labelOrganization();
		} else if ("validated".equals(name)) {
			return AppGlobal.getAppConstants().labelValidated();
		} else if ("suspended".equals(name)) {
			return AppGlobal.getAppConstants().statusSuspended();
		} else if ("registerDate".equals(name)) {
			return AppGlobal.getAppConstants().labelRegisterDate();
		} else if ("lastLogin".equals(name)) {
			return AppGlobal.getAppConstants().lastLogin();
		}
		// A name with no branch, such as a new column added to columnNames, is shown under its own
		// key.
		return name;
	}
}
