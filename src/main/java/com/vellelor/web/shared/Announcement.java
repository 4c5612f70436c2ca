package com.vellelor.web.shared;

import java.io.Serializable;
import java.util.Date;

/**
 * An announcement of a customer (a row of fm_announcement), shown from its from date until its to
 * date; type 1 is the welcome text of the home page, type 0 a plain announcement. A summary holds
 * only the start of the text, the whole one has to be fetched by ID.
 */
public class Announcement implements Serializable {

    private long _id;
    private String _title;
    private String _content;
    private int _type;
    private Date _from;
    private Date _to;
    private boolean _visibleToEndUser;
    private boolean _summary;

    public long getId() {
	return _id;
    }

    public void setId(long id) {
	_id = id;
    }

    public String getTitle() {
	return _title;
    }

    public void setTitle(String title) {
	_title = title;
    }

    public String getContent() {
	return _content;
    }

    public void setContent(String content) {
	_content = content;
    }

    public int getType() {
	return _type;
    }

    public void setType(int type) {
	_type = type;
    }

    public Date getFrom() {
	return _from;
    }

    public void setFrom(Date from) {
	_from = from;
    }

    public Date getTo() {
	return _to;
    }

    public void setTo(Date to) {
	_to = to;
    }

    public boolean visibleToEndUser() {
	return _visibleToEndUser;
    }

    public void setVisibleToEndUser(boolean visible) {
	_visibleToEndUser = visible;
    }

    public boolean isSummary() {
	return _summary;
    }

    public void setSummary(boolean summary) {
	_summary = summary;
    }
}
