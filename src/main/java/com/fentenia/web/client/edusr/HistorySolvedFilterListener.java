/*
 * Binds the history filter key "solved" to the shared menu filter listener.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.widget.button.SplitButton;

class HistorySolvedFilterListener extends HistoryAllFilterListener {
	HistorySolvedFilterListener(TabHistory tab, SplitButton button) {
		super(tab, button, "solved");
	}
}
