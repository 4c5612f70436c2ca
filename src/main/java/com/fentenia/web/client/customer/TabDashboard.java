package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.fentenia.web.client.comm.DashboardPanel;

/**
 * The administrator's Dashboard tab: the portal of the user's saved portlets (or the defaults of
 * the role) in two columns.
 */
public class TabDashboard extends LayoutContainer {
	private DashboardPanel _dashboard;

	public TabDashboard() {
		setLayout(new FitLayout());
		setScrollMode(Scroll.AUTOY);
		_dashboard = new DashboardPanel(2);
		_dashboard.setColumnWidth(0, .5);
		_dashboard.setColumnWidth(1, .5);
		add(_dashboard);
	}

	/**
	 * Loads the content of every portlet again.
	 */
	public void refresh() {
		_dashboard.refreshPortlets();
	}
}
