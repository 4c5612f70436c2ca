/*
 * Each time its event fires, has the owning tab load the agent menu this listener was built with.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.menu.Menu;

class TabTicket$31 implements Listener<ComponentEvent> {
	final Menu menu;
	final TabTicket owner;

	TabTicket$31(TabTicket tabticket, Menu menu) {
		owner = tabticket;
		this.menu = menu;
	}

	public void handleEvent(ComponentEvent be) {
		owner.loadAgentMenu(menu);
	}
}
