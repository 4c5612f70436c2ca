/*
 * Lets an element pass without changing the tree, since startElement hands back the current node,
 * so its nested content attaches to that node.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.nodes.ICfgNode;

import org.xml.sax.Attributes;

/**
 * No-op parser that keeps the current node.
 */
public class LegacyMapParser implements ISyntaxParser {

	public ICfgNode startElement(Object parserContext, ICfgNode currNode, String qName, Attributes attributes) {
		return currNode;
	}

	public boolean endElement(Object parserContext, ICfgNode currNode, String qName) {
		return false;
	}
}
