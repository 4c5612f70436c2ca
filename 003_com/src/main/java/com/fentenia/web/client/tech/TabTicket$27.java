/*
 * Assigns the checked agents from the label menu through the owning tab, but only once that menu
 * is no longer visible.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.menu.Menu;

class TabTicket$27 implements Listener<ComponentEvent> {
	final Menu labelMenu;
	final TabTicket owner;

	TabTicket$27(TabTicket tabticket, Menu menu) {
		owner = tabticket;
		labelMenu = menu;
	}

	public void handleEvent(ComponentEvent be) {
		// An event that arrives while the menu is still shown is ignored.
		if (!labelMenu.isVisible()) {
			owner.assignToCheckedAgents(labelMenu);
		}
	}
}
