package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

/**
 * A click on the filter button itself reloads the list with the filter last chosen from its menu.
 */
class HistoryFilterSelectListener extends SelectionListener<ButtonEvent> {
	private final TabHistory _tab;

	HistoryFilterSelectListener(TabHistory tab) {
		_tab = tab;
	}

	@Override
	public void componentSelected(ButtonEvent ce) {
		_tab.reloadTickets((String) ce.getButton().getData(HistoryAllFilterListener.FILTER));
	}
}
