/*
 * Wraps one TicketType as a GXT bean for combos. setTicketType must be called before getName,
 * which reads the wrapped type directly.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketType;

import java.io.Serializable;

/**
 * Combo wrapper for a TicketType.
 */
public class ModelTicketType implements Serializable, BeanModelTag {

	private TicketType _ticketType;

	public void setTicketType(TicketType ticketType) {
		_ticketType = ticketType;
	}

	public TicketType getTicketType() {
		return _ticketType;
	}

	public String getName() {
		return _ticketType.getName();
	}
}
