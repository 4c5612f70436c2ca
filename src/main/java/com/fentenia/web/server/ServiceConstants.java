package com.fentenia.web.server;

/**
 * Grid property names the client sends as "sortField". Each list runs parallel to the column list
 * of the DAO that sorts by it (TicketReader.TICKET_FIELDS, UserDao.USER_FIELDS).
 */
public interface ServiceConstants {
	public static final String[] TICKET_FIELD_NAMES = new String[] {
		"subject", "category", "status", "priority", "dueDate",
		"creator", "createDate", "lastModifiedDate", "lastModifiedBy", "lastCommentBy",
		"timeSpend" };

	public static final String[] USER_FIELD_NAMES = new String[] {
		"name",
		"email",
		"role",
		"phone",
		"groups",
		"organizations",
		"validated",
		"registerDate",
		"lastLogin",
		"suspended" };
}
