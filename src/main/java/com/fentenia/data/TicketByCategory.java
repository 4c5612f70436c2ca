package com.fentenia.data;

import java.io.Serializable;

/**
 * Number of tickets in one category, for the dashboard chart. Tickets without a category are
 * counted under category ID -1.
 */
public class TicketByCategory implements Serializable {

    private long _categoryId;
    private String _category;
    private int _number;

    public TicketByCategory() {
    }

    public void setCategoryId(long categoryId) {
	_categoryId = categoryId;
    }

    public long getCategoryId() {
	return _categoryId;
    }

    public void setCategory(String category) {
	_category = category;
    }

    public String getCategory() {
	return _category;
    }

    public void setNumber(int number) {
	_number = number;
    }

    public int getNumber() {
	return _number;
    }
}
