package com.fentenia.web.client.comm;

import java.io.Serializable;

/**
 * The delivery state of a sent mail as the sent-mail grid shows it: 0 new, 1 read, 2 delivered,
 * 3 failed.
 */
public class SentStatus implements Serializable {

	private int _status;

	public SentStatus() {
	}

	public SentStatus(int status) {
		_status = status;
	}

	public int getStatus() {
		return _status;
	}
}
