package com.common.client.ui;

import com.common.client.data.Customer;
import com.common.client.data.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of the running client: the customer whose site is open, the signed-in user and the
 * edition properties the server sent (edition.properties plus "licensed", "expired", "binding"
 * and the like).
 */
public class ClientState {

	private static ClientState _instance;

	private Customer _currentCustomer;
	private User _user;
	private Map<String, String> _properties = new HashMap<String, String>();

	private ClientState() {
	}

	public static ClientState getInstance() {
		if (_instance == null) {
			_instance = new ClientState();
		}
		return _instance;
	}

	public Customer getCurrentCustomer() {
		return _currentCustomer;
	}

	public void setCurrentCustomer(Customer customer) {
		_currentCustomer = customer;
	}

	public User getUser() {
		return _user;
	}

	public void setUser(User user) {
		_user = user;
	}

	/**
	 * Adds the given properties; a key already held takes the new value.
	 */
	public void appendProperties(Map<String, String> properties) {
		if (properties != null) {
			_properties.putAll(properties);
		}
	}

	public String getProperty(String key) {
		return _properties.get(key);
	}

	/**
	 * The server's edition.properties flag "msp".
	 */
	public boolean isMSPEdition() {
		return Boolean.valueOf(getProperty("msp"));
	}

	/**
	 * The server's edition.properties flag "hosted".
	 */
	public boolean isHostedEdition() {
		return Boolean.valueOf(getProperty("hosted"));
	}
}
