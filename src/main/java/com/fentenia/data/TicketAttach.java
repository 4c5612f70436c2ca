package com.fentenia.data;

/**
 * An attachment of a ticket (fm_ticket_attach).
 */
public class TicketAttach extends Attach {

    private long _ticketId = -1;

    public TicketAttach() {
    }

    public void setTicketId(long ticketId) {
	_ticketId = ticketId;
    }

    public long getTicketId() {
	return _ticketId;
    }
}
