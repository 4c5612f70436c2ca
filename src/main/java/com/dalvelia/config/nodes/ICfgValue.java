package com.dalvelia.config.nodes;

/**
 * One value stored under a key of a config node.
 */
public interface ICfgValue {

	public Object getValue();
}
