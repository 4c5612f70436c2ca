/*
 * Wraps one TicketStatus for a GXT combo or grid. setTicketStatus must run first, because the
 * getters read the status directly.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketStatus;

import java.io.Serializable;

/**
 * Combo wrapper for a TicketStatus.
 */
public class ModelTicketStatus implements Serializable, BeanModelTag {

	private TicketStatus _ticketStatus;

	public void setTicketStatus(TicketStatus ticketStatus) {
		_ticketStatus = ticketStatus;
	}

	public TicketStatus getTicketStatus() {
		return _ticketStatus;
	}

	public String getName() {
		return _ticketStatus.getName();
	}

	/**
	 * Returns the same name under a second property key, status, so views bound to either key show
	 * it.
	 */
	public String getStatus() {
		return getName();
	}
}
