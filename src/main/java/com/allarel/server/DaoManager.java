/*
 * The single entry point for the desktop part's DAOs. Each getter builds a new DAO bound to one
 * customer ID, except the customer DAO, which is one shared instance. The class of the software
 * DAO is chosen by probing the database product name once and caching the answer.
 */
package com.allarel.server;

import com.allarel.server.file.FileDao;
import com.allarel.server.mysql.MySQLSoftwareDao;
import com.common.server.DBUtils;

import java.sql.Connection;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Hands out the desktop part's DAOs, each for the given customer. The software DAO takes the
 * MySQL forms of its queries when the database is MySQL or MariaDB.
 */
public class DaoManager {
	static Log _logger = LogFactory.getLog(DaoManager.class);

	private static final DaoManager _instance = new DaoManager();

	/**
	 * Null until the first successful probe, then cached for every later call; a failed probe
	 * leaves it null, so the next call tries again.
	 */
	private Boolean _mySQL;

	public static DaoManager getInstance() {
		return _instance;
	}

	public DesktopCustomerDao getCustomerDao() {
		return DesktopCustomerDao.getDesktopInstance();
	}

	public AgentDao getAgentDao(long customerID) {
		return new AgentDao(customerID);
	}

	public InventoryDao getInventoryDao(long customerID) {
		return new InventoryDao(customerID);
	}

	public SoftwareDao getSoftwareDao(long customerID) {
		return isMySQL() ? new MySQLSoftwareDao(customerID) : new SoftwareDao(customerID);
	}

	public SearchDao getSearchDao(long customerID) {
		return new SearchDao(customerID);
	}

	public MacInfoSearchDao getMacInfoSearchDao(long customerID) {
		return new MacInfoSearchDao(customerID);
	}

	public TaskDao getTaskDao(long customerID) {
		return new TaskDao(customerID);
	}

	public FileDao getFileDao(long customerID) {
		return new FileDao(customerID);
	}

	/**
	 * Synchronized so that concurrent first calls neither probe twice nor read a half-set value.
	 */
	private synchronized boolean isMySQL() {
		if (_mySQL == null) {
			Connection conn = null;
			try {
				conn = DBUtils.getConnection();
				String product = conn.getMetaData().getDatabaseProductName();
				// Matches substrings of the product name: a name containing "MySQL" or "MariaDB"
				// gives true, any other name false.
				_mySQL = product.contains("MySQL") || product.contains("MariaDB");
			} catch (Exception e) {
				_logger.error("", e);
				// When the probe fails, this call gets the MySQL DAO and nothing is cached.
				return true;
			} finally {
				// Runs on both paths, including the early return above, so the probe's connection
				// is handed to DBUtils.close either way.
				DBUtils.close(conn, null, null);
			}
		}
		return _mySQL;
	}
}
