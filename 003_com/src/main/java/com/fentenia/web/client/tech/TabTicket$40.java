/*
 * Receives the ticket labels for a menu and has the owning tab add them as menu items. On failure
 * only the global request handler runs, and the menu is left unchanged.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketLabel;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;

class TabTicket$40 implements AsyncCallback<ArrayList<TicketLabel>> {
	final Menu labelMenu;
	final TabTicket owner;

	TabTicket$40(TabTicket tabticket, Menu menu) {
		owner = tabticket;
		labelMenu = menu;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(ArrayList<TicketLabel> labels) {
		owner.addLabelMenuItems(labelMenu, labels);
	}
}
