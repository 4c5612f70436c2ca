package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One entry of a ticket's history (fm_ticket_history): who did what when, the ticket's status at
 * that time and the properties it changed. The property is the assignee or status change the
 * entry is filed under, if any.
 */
public class TicketHistory implements Serializable {

    /**
     * The name is what ACT_C stores.
     */
    public enum Action {
	CREATE("create"), UPDATE("update"), SYSTEM("system"), RULE("rule"),
	ADD_COMMENT("add_comment"), UPDATE_COMMENT("update_comment"), DEL_COMMENT("del_comment");

	private String _name;

	private Action(String name) {
	    _name = name;
	}

	public String getName() {
	    return _name;
	}
    }

    private long _id = -1;
    private long _ticketId = -1;
    private long _status;
    private Action _action;
    private User _operator;
    private Ticket.Property _property;
    private Date _date;
    private List<TicketHistoryItem> _historyItems;

    public TicketHistory() {
    }

    public void setId(long id) {
	_id = id;
    }

    public long getId() {
	return _id;
    }

    public void setTicketId(long ticketId) {
	_ticketId = ticketId;
    }

    public long getTicketId() {
	return _ticketId;
    }

    public void setStatus(long status) {
	_status = status;
    }

    public long getStatus() {
	return _status;
    }

    public void setAction(Action action) {
	_action = action;
    }

    public Action getAction() {
	return _action;
    }

    public void setOperator(User operator) {
	_operator = operator;
    }

    public User getOperator() {
	return _operator;
    }

    public void setProperty(Ticket.Property property) {
	_property = property;
    }

    public Ticket.Property getProperty() {
	return _property;
    }

    public void setDate(Date date) {
	_date = date;
    }

    public Date getDate() {
	return _date;
    }

    public void setHistoryItems(List<TicketHistoryItem> historyItems) {
	_historyItems = historyItems;
    }

    public List<TicketHistoryItem> getHistoryItems() {
	return _historyItems;
    }

    /**
     * The first item that changed the given property, or null when there is none.
     */
    public TicketHistoryItem getHistoryItem(Ticket.Property property) {
	if (_historyItems == null) {
	    return null;
	}
	for (TicketHistoryItem item : _historyItems) {
	    if (item.getProperty() == property) {
		return item;
	    }
	}
	return null;
    }
}
