package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * What categories and sub-categories share: the ID, the category name (getCategory) and a
 * description. Two objects of the same class with the same ID are the same category, so a
 * category loaded with a ticket matches the one a rule condition holds.
 */
public class TicketCategoryBase implements Serializable {

    @XStreamAlias("id")
    private long _id = -1;
    @XStreamAlias("name")
    private String _category;
    @XStreamAlias("description")
    private String _description;

    public TicketCategoryBase() {
    }

    public void setID(long id) {
	_id = id;
    }

    public long getID() {
	return _id;
    }

    public void setCategory(String category) {
	_category = category;
    }

    public String getCategory() {
	return _category;
    }

    public void setDescription(String description) {
	_description = description;
    }

    public String getDescription() {
	return _description;
    }

    @Override
    public boolean equals(Object object) {
	return object != null && object.getClass() == getClass()
		&& ((TicketCategoryBase) object).getID() == getID();
    }

    @Override
    public int hashCode() {
	return (int) (getID() ^ (getID() >>> 32));
    }
}
