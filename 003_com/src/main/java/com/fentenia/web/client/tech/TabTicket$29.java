/*
 * Records an agent pick on the owning tab by setting its agentSelected data to the string true;
 * TabTicket$32 reads and resets that flag.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class TabTicket$29 extends SelectionListener<MenuEvent> {
	final TabTicket owner;

	TabTicket$29(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	public void componentSelected(MenuEvent ce) {
		owner.setData("agentSelected", "true");
	}
}
