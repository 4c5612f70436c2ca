package com.fentenia.data;

import java.io.Serializable;

/**
 * Both constants serve only as starting values for the fields below. The setters store whatever
 * they are given, with no clamping to these limits.
 */
public class PrefGlobal$PrefGeneral implements Serializable {

    public static final int DEFAULT_CLOSE_PERIOD = 12;
    public static final int UPLOAD_MAX_LIMIT = 100;
    /**
     * Starts at 0, the same number as Ticket.PRIORITY_LOW.
     */
    private short _priority = 0;
    private boolean _sendEmailWhenReplyTicket = true;
    private int _timeSkipCloseSolvedTicket = DEFAULT_CLOSE_PERIOD;
    private int _uploadMaxLimit = UPLOAD_MAX_LIMIT;

    public void setDefaultPriority(short priority) {
	_priority = priority;
    }

    public short getDefaultPriority() {
	return _priority;
    }

    public void setSendEmailWhenReplyTicket(boolean send) {
	_sendEmailWhenReplyTicket = send;
    }

    public boolean sendEmailWhenReplyTicket() {
	return _sendEmailWhenReplyTicket;
    }

    public void setTimeSkipCloseSolvedTickets(int hours) {
	_timeSkipCloseSolvedTicket = hours;
    }

    public int getTimeSkipCloseSolvedTickets() {
	return _timeSkipCloseSolvedTicket;
    }

    public void setUploadMaxLimit(int size) {
	_uploadMaxLimit = size;
    }

    public int getUploadMaxLimit() {
	return _uploadMaxLimit;
    }
}
