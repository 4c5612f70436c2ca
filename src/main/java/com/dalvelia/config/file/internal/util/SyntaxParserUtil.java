/*
 * Helps syntax parsers turn a SAX element's attributes into a config node, or read one attribute
 * with a default. createCfgNode copies the attributes through parseAttributes into a new
 * ConfigNode, and the caller must still put that node into its parent.
 */
package com.dalvelia.config.file.internal.util;

import com.dalvelia.config.internal.ConfigNode;
import com.dalvelia.config.nodes.ICfgNode;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class SyntaxParserUtil {

	/**
	 * Makes a node carrying all the element's attributes; it is not put into the parent.
	 */
	public static ICfgNode createCfgNode(Object parserContext, ICfgNode parent, String cls, String key, Attributes attributes) {
		return new ConfigNode(parent, cls, key, parseAttributes(attributes));
	}

	public static Map<String, String> parseAttributes(Attributes attributes) {
		// Entries are keyed by qualified name, so a prefixed attribute keeps its prefix, and the
		// map is sized to the attribute count from the start.
		Map<String, String> map = new HashMap<String, String>(attributes.getLength());
		for (int i = 0; i < attributes.getLength(); i++)
			map.put(attributes.getQName(i), attributes.getValue(i));
		return map;
	}

	public static String getAttributeValueString(Attributes attributes, String name, String def) {
		// SAX looks this up by qualified name; a missing attribute gives null, which selects def.
		String value = attributes.getValue(name);
		return value != null ? value : def;
	}

	public static boolean getAttributeValueBoolean(Attributes attributes, String name, boolean def) {
		String value = attributes.getValue(name);
		// Boolean.parseBoolean gives true only for "true" in any case, so a present value such as
		// "yes" gives false and does not fall back to def.
		return value != null ? Boolean.parseBoolean(value) : def;
	}
}
