package com.dalvelia.arc.config.xml;

import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.internal.ConfigNode;
import com.dalvelia.config.internal.StringValue;
import com.dalvelia.config.nodes.ICfgNode;

import org.xml.sax.Attributes;

/**
 * Processes the dcm4che multi value list (with .N format as legacy support). 
 */
public class LegacyEntryParser implements ISyntaxParser {

	public String getContextId() {
		return "LegacyNode";
	}

	public Object createContext() {
		return new LegacyNodeParser.Context();
	}

	/**
	 * A "key.#" entry declares a multi-value with its count, and later "key.N" entries fill index
	 * N. Indexed entries seen before the declaration are stored as plain strings. A non-numeric
	 * count or index throws NumberFormatException.
	 */
	public ICfgNode startElement(Object parserContext, ICfgNode currNode, String qName, Attributes attributes) {
		LegacyNodeParser.Context ctx = (LegacyNodeParser.Context) parserContext;
		String key = attributes.getValue("key");
		String value = attributes.getValue("value");
		if ("cn".equals(key)) {
			ctx.nodeNameAsCn = null;
		}
		for (int i=0;i<ctx.multiValues.size() && key != null;i++) {
			LegacyNodeParser.MultiValue multiValue = ctx.multiValues.get(i);
			// Any key that starts with a declared key followed by a dot is consumed here and never
			// stored as a single value.
			if (key.startsWith(multiValue.key + ".")) {
				if (multiValue.add(Integer.parseInt(key.substring(key.lastIndexOf('.')+1)), new StringValue(value))) {
					for (int m=0;m<multiValue.vals().length;m++) {
						currNode.put(multiValue.key, multiValue.vals()[m]);
					}
				}
				key = null;
			}
		}
		// An entry without a key attribute stores nothing.
		if (key != null) {
			if (key.endsWith(".#")) {
				key = key.substring(0, key.length()-2);
				ctx.multiValues.add(new LegacyNodeParser.MultiValue(key, Integer.parseInt(value)));
			} else {
				((ConfigNode)currNode).putString(key, value);
			}
		}
		return currNode;
	}

	public boolean endElement(Object parserContext, ICfgNode currNode, String qName) { return false; }
}
