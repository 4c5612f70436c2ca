package com.fentenia.data;

import java.io.Serializable;

/**
 * Number of tickets of one customer, for the top-ten customers chart.
 */
public class TicketByCustomer implements Serializable {

    private Customer _customer;
    private int _number;

    public TicketByCustomer() {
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
