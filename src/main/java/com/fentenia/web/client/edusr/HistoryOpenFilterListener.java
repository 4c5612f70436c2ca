/*
 * Binds the history filter key "open" to the shared menu filter listener.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.widget.button.SplitButton;

class HistoryOpenFilterListener extends HistoryAllFilterListener {
	HistoryOpenFilterListener(TabHistory tab, SplitButton button) {
		super(tab, button, "open");
	}
}
