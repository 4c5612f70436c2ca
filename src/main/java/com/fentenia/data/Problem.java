package com.fentenia.data;

import java.io.Serializable;

/**
 * Codes of the older ticket export that ImportServlet reads back: request types, priorities,
 * statuses and the "mark as" kinds. The priorities carry the same values as Ticket's.
 */
public class Problem implements Serializable {

    public static final short TYPE_INCIDENT = 0;
    public static final short TYPE_REQUEST = 1;
    public static final short TYPE_PROBLEM = 2;
    public static final short TYPE_CHANGE_REQUEST = 3;
    public static final short TYPE_KNOWLEDGE = 4;
    public static final short PRIORITY_LOW = Ticket.PRIORITY_LOW;
    public static final short PRIORITY_MEDIUM = Ticket.PRIORITY_NORMAL;
    public static final short PRIORITY_HIGH = Ticket.PRIORITY_HIGH;
    public static final short PRIORITY_URGENT = Ticket.PRIORITY_URGENT;
    public static final short STATUS_NEW = 0;
    public static final short STATUS_OPEN = 1;
    public static final short STATUS_RESOLVED = 2;
    public static final short STATUS_REOPENED = 3;
    public static final short STATUS_CLOSED = 4;

    public Problem() {
    }
}
