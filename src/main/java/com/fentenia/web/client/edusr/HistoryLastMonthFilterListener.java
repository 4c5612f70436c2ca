/*
 * Binds the history filter key "last_month" to the shared menu filter listener.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.widget.button.SplitButton;

class HistoryLastMonthFilterListener extends HistoryAllFilterListener {
	HistoryLastMonthFilterListener(TabHistory tab, SplitButton button) {
		super(tab, button, "last_month");
	}
}
