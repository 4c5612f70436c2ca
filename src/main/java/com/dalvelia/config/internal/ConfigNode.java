/*
 * Holds a config tree in memory, where each node points to its parent and holds child nodes, value
 * lists and the attributes of its element. Trees are built with the two put methods and read with
 * nodeExists, node and the two get methods. The list that get(key) returns is the one stored in
 * the node, so changes to it change the node. deepCopy clones a subtree under a new parent, and
 * each level gets its own maps and lists.
 */
package com.dalvelia.config.internal;

import com.dalvelia.config.nodes.ICfgNode;
import com.dalvelia.config.nodes.ICfgValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.conf.api.ConfigurationException;

/**
 * A config node held in memory. Children and values keep the order in which they were put.
 */
public class ConfigNode implements ICfgNode {

	protected ICfgNode parent;
	protected String cls;
	protected String key;
	protected Map<String, String> attributes;
	/**
	 * Keyed by the key passed to put, not by the child's own getKey; putting a second child under
	 * the same key replaces the first.
	 */
	protected Map<String, ICfgNode> children = new LinkedHashMap<String, ICfgNode>();
	/**
	 * put creates a key's list on first use and appends after that; a list emptied through
	 * get(key) stays in the map.
	 */
	protected Map<String, List<ICfgValue>> values = new LinkedHashMap<String, List<ICfgValue>>();

	/**
	 * A node without a key of its own is keyed by its class.
	 */
	public ConfigNode(ICfgNode parent, String cls, String key, Map<String, String> attributes) {
		this.parent = parent;
		this.cls = cls;
		this.key = key;
		this.attributes = attributes;
	}

	@Override
	public String getKey() {
		// A node made for an element whose "name" attribute is "x" is keyed "x"; without that
		// attribute it is keyed by its class, such as the element name.
		return key != null ? key : cls;
	}

	@Override
	public String getCls() {
		return cls;
	}

	@Override
	public ICfgNode parent() {
		return parent;
	}

	@Override
	public String[] childrenNames() {
		return children.keySet().toArray(new String[children.size()]);
	}

	@Override
	public String[] valueNames() {
		return values.keySet().toArray(new String[values.size()]);
	}

	@Override
	public boolean nodeExists(String key) {
		return children.containsKey(key);
	}

	@Override
	public ICfgNode node(String key) throws ConfigurationException {
		ICfgNode child = children.get(key);
		// Throws instead of returning null, so callers such as complete test nodeExists first.
		if (child == null)
			throw new ConfigurationException("Node '" + key + "' does not exist in '" + getKey() + "'");
		return child;
	}

	@Override
	public String get(String key, String def) {
		List<ICfgValue> list = values.get(key);
		// Gives only the first value, and an emptied list also gives def; other value types are
		// shown through String.valueOf, so a MultiMapsValue gives the text of its map.
		return list == null || list.isEmpty() ? def : String.valueOf(list.get(0).getValue());
	}

	/**
	 * The stored list itself, so changes to it change the node.
	 */
	@Override
	public List<ICfgValue> get(String key) {
		return values.get(key);
	}

	@Override
	public void put(String key, ICfgNode val) {
		children.put(key, val);
	}

	@Override
	public void put(String key, ICfgValue val) {
		List<ICfgValue> list = values.get(key);
		if (list == null)
			values.put(key, list = new ArrayList<ICfgValue>(1));
		list.add(val);
	}

	public void putString(String key, String value) {
		put(key, new StringValue(value));
	}

	public Iterator<ICfgNode> getChildren() {
		return children.values().iterator();
	}

	public Iterator<String> getValueKeys() {
		return values.keySet().iterator();
	}

	/**
	 * Copies this node and everything below it under a new parent. Values are shared, as they
	 * are not changed once made.
	 */
	public ConfigNode deepCopy(ICfgNode newParent) {
		// The attribute map is copied so that the copy's attributes can change on their own; null
		// stays null.
		ConfigNode copy = new ConfigNode(newParent, cls, key, attributes != null ? new HashMap<String, String>(attributes) : null);
		for (Map.Entry<String, List<ICfgValue>> e : values.entrySet())
			copy.values.put(e.getKey(), new ArrayList<ICfgValue>(e.getValue()));
		for (Map.Entry<String, ICfgNode> e : children.entrySet())
			copy.children.put(e.getKey(), ((ConfigNode)e.getValue()).deepCopy(copy));
		return copy;
	}

	@Override
	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public void setAttributes(Map<String, String> attributes) {
		// The map is stored as given, not copied, so later changes to it show in the node.
		this.attributes = attributes;
	}
}
