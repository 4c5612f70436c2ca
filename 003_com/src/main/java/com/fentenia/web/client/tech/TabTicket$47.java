/*
 * Fills the advanced search tab lazily. The first event adds a search panel built with the keyword
 * and lays out the tab. Later events reload that panel's tickets only after it has flagged a
 * refresh.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.TabItem;

class TabTicket$47 implements Listener<ComponentEvent> {
	final TabItem tabAdvancedSearch;
	final TabTicket owner;
	final String keyword;

	TabTicket$47(TabTicket tabticket, TabItem tabitem, String keyword) {
		owner = tabticket;
		tabAdvancedSearch = tabitem;
		this.keyword = keyword;
	}

	public void handleEvent(ComponentEvent be) {
		if (tabAdvancedSearch.getItemCount() == 0) {
			TabTicketSearch search = new TabTicket$47$1(this, keyword);
			tabAdvancedSearch.add(search);
			tabAdvancedSearch.layout();
			// A null keyword only shows the panel without running a search.
			if (keyword != null) { // performs advanced search
				search.search();
			}
		} else if ("true".equals(tabAdvancedSearch.getData("refresh"))) {
			TabTicketSearch search = (TabTicketSearch) tabAdvancedSearch
					.getItem(0);
			search.loadTickets(false);

			// Clearing the flag makes later events skip the reload until the panel asks for a
			// refresh again.
			tabAdvancedSearch.setData("refresh", "false");
		}
	}
}
