package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A change of the time spent on a comment, in minutes, with its reason (fm_comment_tm). Operator
 * 0 sets the time, 1 adds to it and 2 subtracts from it.
 */
public class TimeSpent implements Serializable {

    private long _commentId = -1;
    private int _operator;
    private int _time;
    private String _reason;
    private Date _date;

    public TimeSpent() {
    }

    public void setCommentId(long commentId) {
	_commentId = commentId;
    }

    public long getCommentId() {
	return _commentId;
    }

    public void setOperator(int operator) {
	_operator = operator;
    }

    public int getOperator() {
	return _operator;
    }

    public void setTime(int time) {
	_time = time;
    }

    public int getTime() {
	return _time;
    }

    public void setReason(String reason) {
	_reason = reason;
    }

    public String getReason() {
	return _reason;
    }

    public void setDate(Date date) {
	_date = date;
    }

    public Date getDate() {
	return _date;
    }
}
