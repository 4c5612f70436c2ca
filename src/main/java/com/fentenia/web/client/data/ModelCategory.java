/*
 * Exposes one TicketCategoryBase to GXT bean-model combos and grids. getCategory and getName both
 * return the category text, so a field bound under either name shows the same value.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketCategoryBase;

import java.io.Serializable;

/**
 * Combo and grid wrapper for a category or a sub-category.
 */
public class ModelCategory implements Serializable, BeanModelTag {

	/**
	 * Must be set before any getter except getTicketCategory.
	 */
	private TicketCategoryBase _ticketCategory;

	public void setTicketCategory(TicketCategoryBase ticketCategory) {
		_ticketCategory = ticketCategory;
	}

	public TicketCategoryBase getTicketCategory() {
		return _ticketCategory;
	}

	public String getCategory() {
		return _ticketCategory.getCategory();
	}

	public String getName() {
		return _ticketCategory.getCategory();
	}

	public String getDescription() {
		return _ticketCategory.getDescription();
	}
}
