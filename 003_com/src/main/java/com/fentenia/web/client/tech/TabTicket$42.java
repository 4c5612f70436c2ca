/*
 * A label manage panel that reloads the owning tab's ticket labels after each base callback has
 * run. Sorting passes false, while adding or deleting a label passes true.
 */
package com.fentenia.web.client.tech;

import com.fentenia.data.TicketLabel;
import com.fentenia.web.client.comm.LabelManagePanel;

class TabTicket$42 extends LabelManagePanel {
	final TabTicket owner;

	TabTicket$42(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	@Override
	protected void sortLabelsCallback() {
		super.sortLabelsCallback();
		owner.reloadTicketLabels(false);
	}

	@Override
	protected void addLabelCallback(TicketLabel newLabel) {
		super.addLabelCallback(newLabel);
		owner.reloadTicketLabels(true);
	}

	@Override
	protected void deleteLabelCallback() {
		super.deleteLabelCallback();
		owner.reloadTicketLabels(true);
	}
}
