package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A mail sent by a user (fm_sent). The link ID points to what the mail was about: a ticket for
 * type 1, a comment for type 2. Status 0 to 3 is new, read, delivered, failed. Addresses are
 * stored as the joined text they were sent to.
 */
public class Sent implements Serializable {

    private long _id = -1;
    private long _userId;
    private String _from;
    private String _to;
    private String _cc;
    private String _subject;
    private long _linkId;
    private int _type;
    private int _status;
    private Date _date;

    public Sent() {
    }

    public void setId(long id) {
	_id = id;
    }

    public long getId() {
	return _id;
    }

    public void setUserId(long userId) {
	_userId = userId;
    }

    public long getUserId() {
	return _userId;
    }

    public void setFrom(String from) {
	_from = from;
    }

    public String getFrom() {
	return _from;
    }

    public void setTo(String to) {
	_to = to;
    }

    public String getTo() {
	return _to;
    }

    public void setCc(String cc) {
	_cc = cc;
    }

    public String getCc() {
	return _cc;
    }

    public void setSubject(String subject) {
	_subject = subject;
    }

    public String getSubject() {
	return _subject;
    }

    public void setLinkId(long linkId) {
	_linkId = linkId;
    }

    public long getLinkId() {
	return _linkId;
    }

    public void setType(int type) {
	_type = type;
    }

    public int getType() {
	return _type;
    }

    public void setStatus(int status) {
	_status = status;
    }

    public int getStatus() {
	return _status;
    }

    public void setDate(Date date) {
	_date = date;
    }

    public Date getDate() {
	return _date;
    }
}
