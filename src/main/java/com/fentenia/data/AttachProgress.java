package com.fentenia.data;

import java.io.Serializable;

/**
 * Bytes of an upload received so far (completed) out of its size (total).
 */
public class AttachProgress implements Serializable {

    private long _total;
    private long _completed;

    public AttachProgress() {
    }

    public void setTotal(long total) {
	_total = total;
    }

    public long getTotal() {
	return _total;
    }

    public void setCompleted(long completed) {
	_completed = completed;
    }

    public long getCompleted() {
	return _completed;
    }
}
