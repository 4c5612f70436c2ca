/*
 * Holds a status filter together with the page size and page index of a ticket list.
 */
package com.fentenia.data;

import java.io.Serializable;

/**
 * One page of a ticket list filtered by status.
 */
public class FilterConfig implements Serializable {
    /**
     * Also the status of a new filter, set by the field below.
     */
    public static final int STATUS_ALL_OPENED = 0;

    private int _status = STATUS_ALL_OPENED;
    /**
     * Both page fields start at 0 and are stored with no range check.
     */
    private int _pageSize;
    private int _pageIndex;

    public FilterConfig() {
    }

    public void setStatus(int status) {
	_status = status;
    }

    public int getStatus() {
	return _status;
    }

    public void setPageSize(int pageSize) {
	_pageSize = pageSize;
    }

    public int getPageSize() {
	return _pageSize;
    }

    public void setPageIndex(int pageIndex) {
	_pageIndex = pageIndex;
    }

    public int getPageIndex() {
	return _pageIndex;
    }
}
