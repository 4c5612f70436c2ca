package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * A sub-category (fm_sub_category), below the category with the category ID.
 */
public class TicketSubCategory extends TicketCategoryBase {

    @XStreamOmitField
    private long _categoryID = -1;

    public TicketSubCategory() {
    }

    public void setCategoryID(long categoryID) {
	_categoryID = categoryID;
    }

    public long getCategoryID() {
	return _categoryID;
    }
}
