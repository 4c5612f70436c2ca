package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.fentenia.web.client.comm.DashboardPanel;

/**
 * The Dashboard tab of an agent: the portlets of the user's saved dashboard (or the staff
 * defaults) in two columns.
 */
public class TabDashboard extends ContentPanel {
	private DashboardPanel _dashboard = new DashboardPanel(2);

	public TabDashboard() {
		setHeaderVisible(false);
		setBodyBorder(false);
		setLayout(new FitLayout());
		_dashboard.setColumnWidth(0, .5);
		_dashboard.setColumnWidth(1, .5);
		_dashboard.setScrollMode(Style.Scroll.AUTOY);
		add(_dashboard);
	}

	/** Loads the content of every portlet again. */
	public void refresh() {
		_dashboard.refreshPortlets();
	}
}
