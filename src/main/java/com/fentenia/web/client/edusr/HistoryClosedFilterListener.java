/*
 * Binds the history filter key "closed" to the shared menu filter listener.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.widget.button.SplitButton;

class HistoryClosedFilterListener extends HistoryAllFilterListener {
	HistoryClosedFilterListener(TabHistory tab, SplitButton button) {
		super(tab, button, "closed");
	}
}
