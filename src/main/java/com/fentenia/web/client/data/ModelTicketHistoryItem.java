package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketHistoryItem;

import java.io.Serializable;

/**
 * Row wrapper for one changed property of a ticket history entry.
 */
public class ModelTicketHistoryItem implements Serializable, BeanModelTag {

	private TicketHistoryItem _item;

	public void setHistoryItem(TicketHistoryItem item) {
		_item = item;
	}

	public TicketHistoryItem getHistoryItem() {
		return _item;
	}

	/** "property: old -> new". */
	public String getHistory() {
		return _item.getProperty() + ": " + _item.getOldValue() + " -> " + _item.getNewValue();
	}
}
