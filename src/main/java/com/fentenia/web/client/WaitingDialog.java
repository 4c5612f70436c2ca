package com.fentenia.web.client;

import com.fentenia.web.client.comm.ConfirmDialog;
import com.google.gwt.user.client.ui.Widget;

/**
 * The dialog of AppGlobal.createWaitingDialog: it shows the given content and its only button,
 * when shown, hides it.
 */
class WaitingDialog extends ConfirmDialog {

	WaitingDialog(Widget content, boolean modal) {
		super(content, modal);
	}
}
