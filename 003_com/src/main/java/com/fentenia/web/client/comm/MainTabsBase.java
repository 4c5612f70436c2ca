package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.TabPanel;

/**
 * The main tab set of a role. The shared panels reach a role's built tab panels by name ("ticket",
 * "user", ...) through getTabPanel; each role selects its start-up tab.
 */
public abstract class MainTabsBase extends TabPanel {

	/**
	 * The built panel of the named tab, or null when the role has no such tab.
	 */
	public Component getTabPanel(String tabName) {
		return null;
	}

	protected abstract void selectStartUpTab();
}
