package com.fentenia.server;

import com.common.server.Dao;

/**
 * Reads the server's task settings from the stored properties.
 */
public class ConfigurationDao {

	/**
	 * The settings are the server's, kept in the central property store, whatever the customer.
	 */
	public ConfigurationDao(long customerID) {
	}

	public ConfigurationManager load() throws Exception {
		return new ConfigurationManager(Dao.getProperty(ConfigurationManager.ENABLE_TASK_SCHEDULER));
	}
}
