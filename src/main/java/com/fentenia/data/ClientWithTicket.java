package com.fentenia.data;

import java.io.Serializable;

/**
 * Number of tickets a client (requester) has, for the dashboard chart.
 */
public class ClientWithTicket implements Serializable {

    private User _client;
    private int _number;

    public ClientWithTicket() {
    }

    public void setClient(User client) {
	_client = client;
    }

    public User getClient() {
	return _client;
    }

    public void setNumber(int number) {
	_number = number;
    }

    public int getNumber() {
	return _number;
    }
}
