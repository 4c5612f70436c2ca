package com.fentenia.server;

import java.util.Arrays;

/**
 * A notification mail as a rule is about to send it; two are equal when sender, recipient,
 * subject and content are.
 */
public class EmailObject {
	private final String[] _fields;

	public EmailObject(String from, String to, String subject, String content) {
		_fields = new String[] { from, to, subject, content };
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EmailObject && Arrays.equals(_fields, ((EmailObject) o)._fields);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_fields);
	}
}
