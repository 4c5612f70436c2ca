/*
 * Holds one holiday as a bean: its ID, date, description and whether it repeats yearly.
 */
package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A day off. A repeated holiday falls on the same month and day every year.
 */
public class Holiday implements Serializable {

    /**
     * -1 marks a holiday not yet given an ID.
     */
    private long _id = -1;
    private Date _date;
    private String _description;
    /**
     * False by default, so a new holiday is a one-off until setRepeat(true) is called.
     */
    private boolean _repeat;

    public Holiday() {
    }

    public void setId(long id) {
	_id = id;
    }

    public long getId() {
	return _id;
    }

    public void setDate(Date date) {
	_date = date;
    }

    public Date getDate() {
	return _date;
    }

    public void setDescription(String description) {
	_description = description;
    }

    public String getDescription() {
	return _description;
    }

    public void setRepeat(boolean repeat) {
	_repeat = repeat;
    }

    public boolean isRepeat() {
	return _repeat;
    }
}
