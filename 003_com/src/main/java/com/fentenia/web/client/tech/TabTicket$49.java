/*
 * A draft panel kept by the owning ticket tab.
 */
package com.fentenia.web.client.tech;

import com.fentenia.web.client.comm.DraftPanel;

class TabTicket$49 extends DraftPanel {
	final TabTicket owner;

	TabTicket$49(TabTicket tabTicket) {
		super();
		owner = tabTicket;
	}

	@Override
	protected void submitCallback() {
	}
}
