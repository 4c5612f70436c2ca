/*
 * When Enter (key code 13) is pressed, has the owning ticket tab fill its type menu.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.KeyListener;

class TabTicket$21 extends KeyListener {
	final TabTicket owner;

	TabTicket$21(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	public void componentKeyPress(ComponentEvent ce) {
		if (ce.getKeyCode() == 13)
			owner.fillTypeMenu();
	}
}
