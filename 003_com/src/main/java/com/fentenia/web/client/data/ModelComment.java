package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketComment;

import java.io.Serializable;

/**
 * Wrapper for a TicketComment as the comment lists receive it.
 */
public class ModelComment implements Serializable, BeanModelTag {

	private TicketComment _ticketComment;

	public void setTicketComment(TicketComment ticketComment) {
		_ticketComment = ticketComment;
	}

	public TicketComment getTicketComment() {
		return _ticketComment;
	}
}
