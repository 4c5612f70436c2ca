package com.fentenia.data;

import java.io.Serializable;

/**
 * Number of users of one customer, for the dashboard chart.
 */
public class ClientByCustomer implements Serializable {

    private Customer _customer;
    private int _number;

    public ClientByCustomer() {
    }

    public void setCustomer(Customer customer) {
	_customer = customer;
    }

    public Customer getCustomer() {
	return _customer;
    }

    public void setNumber(int number) {
	_number = number;
    }

    public int getNumber() {
	return _number;
    }
}
