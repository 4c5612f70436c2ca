package com.fentenia.server;

import com.common.server.Dao;

/**
 * Reads the server's task settings from the stored properties.
 */
public class ConfigurationDao {
	private final long _customerID;

	public ConfigurationDao(long customerID) {
		_customerID = customerID;
	}

	public ConfigurationManager load() throws Exception {
		return new ConfigurationManager(Dao.getProperty(ConfigurationManager.ENABLE_TASK_SCHEDULER));
	}
}
