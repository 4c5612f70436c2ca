package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.fentenia.data.TicketSearchCondition;

/**
 * A ticket search form: Search (or Enter) hands the condition of the filled fields to doSubmit;
 * with no field filled nothing is searched.
 */
public abstract class TicketSearchBase extends ContentPanel {

	public abstract TicketSearchCondition getSearchCondition();

	protected abstract void doSubmit(TicketSearchCondition condition);

	protected void searchButtonEventReceived(ButtonEvent event) {
		TicketSearchCondition condition = getSearchCondition();
		if (condition != null) {
			doSubmit(condition);
		}
	}

	/**
	 * The drop-down template of the category combos: each entry a "search-item" showing the
	 * category's name.
	 */
	protected String getTemplate() {
		return "<tpl for=\".\"><div class=\"search-item\">{category}</div></tpl>";
	}
}
