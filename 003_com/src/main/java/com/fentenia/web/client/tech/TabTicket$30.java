/*
 * Receives the user list for a menu and has the owning tab fill that menu with it. On failure only
 * the global request handler runs, so the menu is left as it was.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;

class TabTicket$30 implements AsyncCallback<ArrayList<ModelUser>> {
	final Menu labelMenu;
	final TabTicket owner;

	TabTicket$30(TabTicket tabticket, Menu menu) {
		owner = tabticket;
		labelMenu = menu;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(ArrayList<ModelUser> users) {
		owner.populateAgentMenu(labelMenu, users);
	}
}
