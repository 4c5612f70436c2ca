package com.fentenia.web.common;

/**
 * Constants the client shares with the server.
 */
public interface CommonConstant {

    /**
     * The ticket properties of the ticket grid columns (ModelTicket property names), in the order of
     * TicketGridBase.COLUMNS; the server sorts by these names.
     */
    public static final String[] TICKET_FIELD_NAMES = new String[] {
	"subject", "category", "assignees", "status", "priority", "dueDate",
	"creator", "createDate", "lastModifiedDate", "lastModifiedBy", "lastCommentBy", "timeSpend" };
}
