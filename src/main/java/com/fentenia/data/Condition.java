package com.fentenia.data;

import java.io.Serializable;

/**
 * One test on a ticket property: the property, how it is compared and the value it is compared
 * with. The subclasses fix the value type so that the searchers can tell how to build the query.
 */
public abstract class Condition<T extends Serializable> implements Serializable {

    /**
     * IS to ENDS_WITH compare the ticket value itself. The CHANGED and COMMENT comparators are
     * tested against the history of an update, as TicketRuler does.
     */
    public enum Comparator {
	IS, IS_NOT, CONTAINS, DOES_NOT_CONTAINS, STARTS_WITH, ENDS_WITH, GT, GE, LT, LE,
	CHANGED, NOT_CHANGED, CHANGED_TO, NOT_CHANGED_TO, CHANGED_FROM, NOT_CHANGED_FROM,
	COMMENT_ADDED, COMMENT_DELETED, COMMENT_ADDED_BY, COMMENT_DELETED_BY,
	COMMENT_NOT_ADDED_BY, COMMENT_NOT_DELETED_BY,
	COMMENT_ADDED_AND_CONTAINS, COMMENT_DELETED_AND_CONTAINS,
	COMMENT_ADDED_AND_DOES_NOT_CONTAIN, COMMENT_DELETED_AND_DOES_NOT_CONTAIN,
	COMMENT_ADDED_AND_BEGINS_WITH, COMMENT_DELETED_AND_BEGINS_WITH,
	COMMENT_ADDED_AND_ENDS_WITH, COMMENT_DELETED_AND_ENDS_WITH
    }

    /**
     * Compares a number: an ID, a priority, a status code or a date in epoch milliseconds.
     */
    public static class NumberCondition extends Condition<Number> {
	public NumberCondition() {
	}
    }

    /**
     * Compares a text such as the subject.
     */
    public static class StringCondition extends Condition<String> {
	public StringCondition() {
	}
    }

    private Ticket.Property _property;
    private Comparator _comparator;
    private T _value;

    public Condition() {
    }

    public void setProperty(Ticket.Property property) {
	_property = property;
    }

    public Ticket.Property getProperty() {
	return _property;
    }

    public void setComparator(Comparator comparator) {
	_comparator = comparator;
    }

    public Comparator getComparator() {
	return _comparator;
    }

    public void setValue(T value) {
	_value = value;
    }

    public T getValue() {
	return _value;
    }
}
