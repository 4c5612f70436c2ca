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

	/**
	 * The edition flag "binding": the help desk works with the inventory desktop.
	 */
	public boolean binding() {
		return Boolean.valueOf(getProperty("binding"));
	}

	/**
	 * Time tracking is on unless the edition property "timetracking" is false.
	 */
	public boolean timeTrackingEnabled() {
		return !"false".equalsIgnoreCase(getProperty("timetracking"));
	}

	/**
	 * SLAs are on unless the edition property "sla" is false.
	 */
	public boolean slaEnabled() {
		return !"false".equalsIgnoreCase(getProperty("sla"));
	}

	/**
	 * https is served unless the edition property "ssl" is false.
	 */
	public boolean sslEnabled() {
		return !"false".equalsIgnoreCase(getProperty("ssl"));
	}

	/**
	 * Tickets are exported and imported unless the edition property "importexport" is false.
	 */
	public boolean importExportEnabled() {
		return !"false".equalsIgnoreCase(getProperty("importexport"));
	}

	/**
	 * Users are imported in bulk unless the edition property "userimport" is false.
	 */
	public boolean userImportEnabled() {
		return !"false".equalsIgnoreCase(getProperty("userimport"));
	}

	/**
	 * The signed-in user is a customer's administrator (role 1).
	 */
	public boolean isAdmin() {
		return _user != null && _user.getRole() == 1;
	}

	/**
	 * The signed-in user is the root user (role 0).
	 */
	public boolean isRoot() {
		return _user != null && _user.getRole() == 0;
	}

	/**
	 * False on a demonstration site (edition property "demo"), where changes are not saved.
	 */
	public boolean demoCheck() {
		return !Boolean.valueOf(getProperty("demo"));
	}

	/**
	 * The most domains a customer may map to its site: the edition property "domainmapping",
	 * none when it is absent.
	 */
	public int getMaxDomainMapping() {
		String max = getProperty("domainmapping");
		return max == null ? 0 : Integer.parseInt(max.trim());
	}
}
