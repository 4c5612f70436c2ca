package com.dalvelia.config.nodes;

import com.dalvelia.config.IConfig;

import java.util.List;
import java.util.Map;

import org.dcm4che3.conf.api.ConfigurationException;

/**
 * A node of a configuration tree: child nodes and lists of values by key, and the attributes of
 * the element it was read from.
 */
public interface ICfgNode extends IConfig {

	public String getKey();

	public String getCls();

	public ICfgNode parent();

	public String[] childrenNames();

	public String[] valueNames();

	public boolean nodeExists(String key);

	/**
	 * @throws ConfigurationException if there is no child node with this key
	 */
	public ICfgNode node(String key) throws ConfigurationException;

	/**
	 * The first value stored under the key, or def.
	 */
	public String get(String key, String def);

	/**
	 * All values stored under the key, or null.
	 */
	public List<ICfgValue> get(String key);

	public void put(String key, ICfgNode val);

	/**
	 * Adds the value to those already stored under the key.
	 */
	public void put(String key, ICfgValue val);

	public Map<String, String> getAttributes();

	public void setAttributes(Map<String, String> attributes);
}
