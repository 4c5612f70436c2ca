package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.widget.TabItem;
import com.fentenia.data.Condition;
import com.fentenia.web.client.tech.AdvancedSearchPanel;

import java.util.List;

/**
 * The tickets that match a dashboard count, in the tab the count opened.
 */
public class TicketList extends AdvancedSearchPanel {

	public TicketList(TabItem tab) {
		super(tab, null);
	}

	/**
	 * Shows the tickets that meet all the conditions; the label is -1 when there is none.
	 */
	public void filter(long labelID, List<Condition> conditions) {
		_condition.setConditions(conditions);
		advanceSearch();
	}

	public void refresh(TabItem tab) {
		advanceSearch();
	}
}
