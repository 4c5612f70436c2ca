package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;

import java.io.Serializable;

/**
 * Grid row wrapper for a Customer in the root's customer list.
 */
public class ModelCustomer implements Serializable, BeanModelTag {

	private Customer _customer;

	public void setCustomer(Customer customer) {
		_customer = customer;
	}

	public Customer getCustomer() {
		return _customer;
	}

	public String getName() {
		return _customer.getName();
	}

	public int getNumUsers() {
		return _customer.getNumUsers();
	}

	public int getNumTickets() {
		return _customer.getNumTickets();
	}

	public long getUsedStorage() {
		return _customer.getUsedStorage();
	}

	public String getCreateDate() {
		return _customer.getCreateTime() == null ? "" : AppGlobal.formatDate(_customer.getCreateTime(), DateFormat.YMD);
	}

	public short getStatus() {
		return _customer.getStatus();
	}

	/**
	 * The first of the customer's domains (stored as ",a.com,b.com,"), or null when it has none.
	 */
	public String getDomain() {
		if (_customer.getDomains() == null) {
			return null;
		}
		for (String domain : _customer.getDomains().split(",")) {
			if (domain.length() > 0) {
				return domain;
			}
		}
		return null;
	}
}
