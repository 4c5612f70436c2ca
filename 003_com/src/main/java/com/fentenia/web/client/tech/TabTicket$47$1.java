/*
 * A search panel whose refresh request only sets the refresh flag on its advanced search tab;
 * TabTicket$47 reads that flag.
 */
package com.fentenia.web.client.tech;

class TabTicket$47$1 extends TabTicketSearch {
	final TabTicket$47 listener;

	TabTicket$47$1(TabTicket$47 tabticket$47, String s) {
		super(s);
		listener = tabticket$47;
	}

	@Override
	public void refreshRequired() {
		listener.tabAdvancedSearch.setData("refresh", "true");
	}
}
