package com.fentenia.data;

import java.io.Serializable;

/**
 * A category together with one of its sub-categories, as a rule condition or action sets or
 * compares them. Either may be null.
 */
public class TicketCategorySet implements Serializable {

    private TicketCategory _ticketCategory;
    private TicketSubCategory _ticketSubCategory;

    public TicketCategorySet() {
    }

    public void setTicketCategory(TicketCategory category) {
	_ticketCategory = category;
    }

    public TicketCategory getTicketCategory() {
	return _ticketCategory;
    }

    public void setTicketSubCategory(TicketSubCategory subCategory) {
	_ticketSubCategory = subCategory;
    }

    public TicketSubCategory getTicketSubCategory() {
	return _ticketSubCategory;
    }
}
