package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.fentenia.web.client.comm.TicketWithDetailPanel;

/**
 * The history's ticket list with the detail of the chosen ticket; while the tab is hidden a
 * reload only marks it for the next visit.
 */
class HistoryDetailPanel extends TicketWithDetailPanel {
	private final TabHistory _tab;

	HistoryDetailPanel(TabHistory tab, Grid<BeanModel> grid) {
		super(grid);
		_tab = tab;
	}

	@Override
	public void reloadTickets() {
		if (_tab.isVisible())
			super.reloadTickets();
		else
			_tab.refreshRequired();
	}
}
