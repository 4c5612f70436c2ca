/*
 * Stand-in for the configuration exception of the dcm4che3 configuration API (not served by any
 * registry reached here): a checked exception that a configuration lookup throws.
 */
package org.dcm4che3.conf.api;

public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}
}
