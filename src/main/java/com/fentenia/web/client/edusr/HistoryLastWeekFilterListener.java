/*
 * Binds the history filter key "last_week" to the shared menu filter listener.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.widget.button.SplitButton;

class HistoryLastWeekFilterListener extends HistoryAllFilterListener {
	HistoryLastWeekFilterListener(TabHistory tab, SplitButton button) {
		super(tab, button, "last_week");
	}
}
