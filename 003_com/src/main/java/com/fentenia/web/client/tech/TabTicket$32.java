/*
 * Acts when the menu closes: if an agent was picked while it was open, the owning tab applies the
 * menu's checked items.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.menu.Menu;

class TabTicket$32 implements Listener<ComponentEvent> {
	final Menu menu;
	final TabTicket owner;

	TabTicket$32(TabTicket tabticket, Menu menu) {
		owner = tabticket;
		this.menu = menu;
	}

	public void handleEvent(ComponentEvent be) {
		if (menu.isVisible())
			return;
		
		if ("true".equals(owner.getData("agentSelected"))) {
			owner.applyCheckedLabels(menu);
		}
		// The flag is reset even when nothing was applied, so a pick from one opening never
		// carries over to the next.
		owner.setData("agentSelected", "false");
	}
}
