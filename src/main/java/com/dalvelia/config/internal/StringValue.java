/*
 * Wraps one string as a config value, and toString gives the bare string, so it prints just like
 * the text it holds.
 */
package com.dalvelia.config.internal;

import com.dalvelia.config.nodes.ICfgValue;

public class StringValue implements ICfgValue {

	protected final String value;

	public StringValue(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
