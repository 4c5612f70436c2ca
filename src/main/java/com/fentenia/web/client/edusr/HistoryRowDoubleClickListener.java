package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.fentenia.web.client.data.ModelTicket;

/**
 * A double click on a row shows that ticket in the detail panel.
 */
class HistoryRowDoubleClickListener implements Listener<GridEvent<BeanModel>> {
	private final TabHistory _tab;

	HistoryRowDoubleClickListener(TabHistory tab) {
		_tab = tab;
	}

	public void handleEvent(GridEvent<BeanModel> be) {
		ModelTicket model = (ModelTicket) be.getGrid().getStore().getAt(be.getRowIndex()).getBean();
		TabHistory.getTicketWithDetailPanel(_tab).viewTicket(model.getTicket());
	}
}
