/*
 * Binds the history filter key "on_hold" to the shared menu filter listener.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.widget.button.SplitButton;

class HistoryOnHoldFilterListener extends HistoryAllFilterListener {
	HistoryOnHoldFilterListener(TabHistory tab, SplitButton button) {
		super(tab, button, "on_hold");
	}
}
