package com.dalvelia.config.internal;

import com.dalvelia.config.nodes.ICfgValue;

import java.util.Map;

/**
 * Maps by key, each holding the attributes of its entries by entry key.
 */
public class MultiMapsValue implements ICfgValue {

	protected final Map<String, Map<String, Map<String, String>>> multiMaps;

	public MultiMapsValue(Map<String, Map<String, Map<String, String>>> multiMaps) {
		this.multiMaps = multiMaps;
	}

	@Override
	public Map<String, Map<String, Map<String, String>>> getValue() {
		return multiMaps;
	}
}
