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

	/**
	 * Selects the tab that the page's "jump" parameter names by its item id. True when it did, so
	 * the role's own start-up selection is skipped.
	 */
	protected boolean checkJumpTab() {
		String jump = com.fentenia.web.client.AppGlobal.getParameter("jump");
		com.extjs.gxt.ui.client.widget.TabItem item = jump == null ? null : getItemByItemId(jump);
		if (item == null) {
			return false;
		}
		setSelection(item);
		return true;
	}

	/**
	 * Shows the Tickets tab with the tickets of a home-page link (a filter type and its value):
	 * the tab of item id "ticket" is selected and the "view" kept for the ticket panel.
	 */
	protected void tabViewTickets(String type, String value) {
		com.extjs.gxt.ui.client.widget.TabItem item = getItemByItemId("ticket");
		if (item != null) {
			item.setData("view", type + ":" + value);
			setSelection(item);
		}
	}
}
