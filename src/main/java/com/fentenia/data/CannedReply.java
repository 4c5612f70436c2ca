/*
 * Serializable bean for a stored reply text with an id and a title; the id reads 0 and the strings
 * null until they are set.
 */
package com.fentenia.data;

import java.io.Serializable;

public class CannedReply implements Serializable {

    private long _id;
    private String _title;
    private String _reply;

    public CannedReply() {
    }

    public void setID(long id) {
	_id = id;
    }

    public long getID() {
	return _id;
    }

    public void setTitle(String title) {
	_title = title;
    }

    public String getTitle() {
	return _title;
    }

    public void setReply(String reply) {
	_reply = reply;
    }

    public String getReply() {
	return _reply;
    }
}
