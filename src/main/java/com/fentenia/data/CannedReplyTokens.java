package com.fentenia.data;

/**
 * Marks the classes that fill canned reply text with ticket values (TicketDao.replaceTokens).
 */
public interface CannedReplyTokens {
}
