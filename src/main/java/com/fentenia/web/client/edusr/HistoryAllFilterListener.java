package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.button.SplitButton;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;

/**
 * A filter of the history's filter menu: the button takes the item's label, keeps the filter key
 * (TabHistory.getFilterCondition's keys) and the list reloads with it. This one lists all tickets.
 */
class HistoryAllFilterListener extends SelectionListener<MenuEvent> {
	static final String FILTER = "filter";
	private final TabHistory _tab;
	private final SplitButton _button;
	private final String _filter;

	HistoryAllFilterListener(TabHistory tab, SplitButton button) {
		this(tab, button, null);
	}

	protected HistoryAllFilterListener(TabHistory tab, SplitButton button, String filter) {
		_tab = tab;
		_button = button;
		_filter = filter;
	}

	@Override
	public void componentSelected(MenuEvent ce) {
		_button.setHtml(((MenuItem) ce.getItem()).getHtml());
		_button.setData(FILTER, _filter);
		_tab.reloadTickets(_filter);
	}
}
