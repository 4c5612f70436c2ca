/*
 * Wraps one TicketHistory entry as a GXT bean. It turns the operator and the action into plain
 * display strings and uses empty text where either is missing.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketHistory;

import java.io.Serializable;

/**
 * Row wrapper for a ticket history entry (who, action).
 */
public class ModelTicketHistory implements Serializable, BeanModelTag {

	private TicketHistory _history;

	public void setTicketHistory(TicketHistory history) {
		_history = history;
	}

	public TicketHistory getTicketHistory() {
		return _history;
	}

	/**
	 * With no operator the cell is empty. Otherwise it shows the operator's display name, or the
	 * operator's name when the display name is null; an empty display name is returned unchanged.
	 */
	public String getWho() {
		if (_history.getOperator() == null) {
			return "";
		}
		String name = _history.getOperator().getDisplayName();
		return name == null ? _history.getOperator().getName() : name;
	}

	/**
	 * A null action gives "", not the action's name.
	 */
	public String getAction() {
		return _history.getAction() == null ? "" : _history.getAction().getName();
	}
}
