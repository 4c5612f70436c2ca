package com.fentenia.data;

/**
 * Compares a ticket category or sub-category.
 */
public class CategoryCondition extends Condition<TicketCategoryBase> {

    public CategoryCondition() {
    }
}
