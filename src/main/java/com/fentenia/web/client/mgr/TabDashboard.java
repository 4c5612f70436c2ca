package com.fentenia.web.client.mgr;

import com.extjs.gxt.ui.client.Style.Scroll;
import com.fentenia.web.client.comm.DashboardPanel;

/**
 * The system manager's dashboard tab: the saved portlets, or the top-ten customer portlets, in two
 * columns of equal width.
 */
public class TabDashboard extends DashboardPanel {

	public TabDashboard() {
		super(2);
		setColumnWidth(0, .5);
		setColumnWidth(1, .5);
		setScrollMode(Scroll.AUTOY);
	}

	public void refresh() {
		refreshPortlets();
	}
}
