/*
 * Returns the named attribute from a map, or the default when the map is null or has no such
 * entry.
 */
package com.dalvelia.config;

import java.util.Map;

public class ConfigUtils {

	public static String getAttributeValueString(Map<String, String> attributes, String name, String def) {
		String value = attributes != null ? attributes.get(name) : null;
		return value != null ? value : def;
	}
}
