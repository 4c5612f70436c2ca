package com.fentenia.server.api;

import java.util.List;

/**
 * One page of a REST list: the items and the total count of all pages.
 */
public class PagingResult {
	private int total;
	private List list;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
}
