/*
 * A confirm dialog tied to the owning ticket tab, built with the given widget and flag.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.comm.ConfirmDialog;

class TabTicket$43 extends ConfirmDialog {
	final TabTicket owner;

	TabTicket$43(TabTicket tabticket, Widget widget, boolean flag) {
		super(widget, flag);
		owner = tabticket;
	}

	@Override
	public void doOk() {
	}
}
