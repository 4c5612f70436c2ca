package com.dalvelia.config.file.internal.syntax;

import com.dalvelia.config.file.internal.util.SyntaxParserUtil;
import com.dalvelia.config.nodes.ICfgNode;

import org.xml.sax.Attributes;

/**
 * An element that is a child node, of the element's name as class and keyed by its "name"
 * attribute.
 */
public class NodeParser implements ISyntaxParser {

	@Override
	public ICfgNode startElement(Object parserContext, ICfgNode currNode, String qName, Attributes attributes) {
		ICfgNode node = SyntaxParserUtil.createCfgNode(parserContext, currNode, qName, attributes.getValue("name"), attributes);
		currNode.put(node.getKey(), node);
		return node;
	}

	@Override
	public boolean endElement(Object parserContext, ICfgNode currNode, String qName) {
		return true;
	}
}
