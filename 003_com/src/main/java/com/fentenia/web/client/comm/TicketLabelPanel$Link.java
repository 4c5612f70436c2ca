package com.fentenia.web.client.comm;

/**
 * The entries of the label panel: the built-in folders, with the negative label IDs the server
 * reads (TicketWriter.markFolderAsRead, emptyFolder), and LABEL for a stored label.
 */
public enum TicketLabelPanel$Link {
	TICKET(-1), REQUEST(-2), PROBLEM(-3), ASSIGNED_TO_ME(-4), NOT_ASSIGNED(-5), CREATED_BY_MYSELF(-6),
	NON_TICKET(-7), DRAFT(-8), SENT_MAIL(-9), SPAM(-10), TRASH(-11), LABEL(0);

	private final long _id;

	private TicketLabelPanel$Link(long id) {
		_id = id;
	}

	public long getId() {
		return _id;
	}
}
