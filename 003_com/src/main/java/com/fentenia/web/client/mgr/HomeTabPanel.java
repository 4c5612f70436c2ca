/*
 * Home panel for the home tab whose ticket-view requests go, through the listener that created it,
 * to MainTabs.viewTickets for the owning tab set.
 */
package com.fentenia.web.client.mgr;

import com.vellelor.web.client.mgr.HomePanel;
import com.vellelor.web.shared.HomeConfig;

class HomeTabPanel extends HomePanel{

	final HomeTabListener owner;
	HomeTabPanel(HomeTabListener owner,
			boolean mainConfigBoardReadOnly, boolean hostedEdition, HomeConfig homeData) {
		super(mainConfigBoardReadOnly, hostedEdition, homeData);
		this.owner = owner;
	}
	@Override
	protected void viewTickets(String queue, String status) {
		MainTabs.viewTickets(owner.owner,queue,status);
	}
}
