package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Finds customers by name and creation date; a null field is not searched on.
 */
public class CustomerSearchCondition implements Serializable {
    private String _name;
    private Date _startDate;
    private Date _endDate;

    public CustomerSearchCondition() {
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setStartDate(Date startDate) {
	_startDate = startDate;
    }

    public Date getStartDate() {
	return _startDate;
    }

    public void setEndDate(Date endDate) {
	_endDate = endDate;
    }

    public Date getEndDate() {
	return _endDate;
    }
}
