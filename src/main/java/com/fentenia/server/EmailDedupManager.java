package com.fentenia.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Flooding prevention for rule notifications: a mail equal to one recorded within the last minute
 * is not sent again (for example when two mail boxes answer each other).
 */
public class EmailDedupManager {
	static final long KEEP_MILLIS = 60 * 1000L;

	private static final Map<EmailObject, Long> _sent = new HashMap<EmailObject, Long>();

	public static synchronized boolean emailExists(EmailObject email) {
		long now = System.currentTimeMillis();
		for (Iterator<Long> it = _sent.values().iterator(); it.hasNext();)
			if (now - it.next() > KEEP_MILLIS)
				it.remove();
		return _sent.containsKey(email);
	}

	public static synchronized void addEmailObject(EmailObject email) {
		_sent.put(email, System.currentTimeMillis());
	}
}
