package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of a customer's event log. EventLogger writes and reads these as CSV columns date,
 * user, action, description and summary; the user column holds the ID of the acting user.
 */
public class LogEvent implements Serializable {

    private Date _date;
    private long _user = -1;
    private String _action;
    private String _description;
    private String _summary;

    public LogEvent() {
    }

    public void setDate(Date date) {
	_date = date;
    }

    public Date getDate() {
	return _date;
    }

    public void setUser(long user) {
	_user = user;
    }

    public long getUser() {
	return _user;
    }

    public void setAction(String action) {
	_action = action;
    }

    public String getAction() {
	return _action;
    }

    public void setDescription(String description) {
	_description = description;
    }

    public String getDescription() {
	return _description;
    }

    public void setSummary(String summary) {
	_summary = summary;
    }

    public String getSummary() {
	return _summary;
    }

    /**
     * Records the acting user by ID.
     */
    public void setUser(User user) {
	_user = user.getId();
    }
}
