package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketCategorySet;

import java.io.Serializable;

/**
 * Combo wrapper for a category with one of its sub-categories.
 */
public class ModelCategorySet implements Serializable, BeanModelTag {

	private TicketCategorySet _ticketCategorySet;

	public void setTicketCategorySet(TicketCategorySet ticketCategorySet) {
		_ticketCategorySet = ticketCategorySet;
	}

	public TicketCategorySet getTicketCategorySet() {
		return _ticketCategorySet;
	}

	/**
	 * "category - sub-category"; a missing part is left out, e.g. "Hardware - Printer" or
	 * "Hardware".
	 */
	public String getName() {
		String name = _ticketCategorySet.getTicketCategory() == null ? "" : _ticketCategorySet.getTicketCategory().getCategory();
		if (_ticketCategorySet.getTicketSubCategory() != null) {
			name = (name.length() > 0 ? name + " - " : "") + _ticketCategorySet.getTicketSubCategory().getCategory();
		}
		return name;
	}
}
