package com.dalvelia.config.file.internal.syntax;

import com.dalvelia.config.nodes.ICfgNode;

import java.io.File;

import org.xml.sax.Attributes;

/**
 * Reads one kind of element of a config file. Parsers with the same context id share one context
 * object during the reading of a file; it is made by createContext of the first of them that
 * returns one.
 */
public interface ISyntaxParser {

	public static final String DefaultContextId = "default";

	public default String getContextId() {
		return DefaultContextId;
	}

	public default Object createContext() {
		return null;
	}

	/**
	 * @return the node that is current inside the element
	 */
	public ICfgNode startElement(Object parserContext, ICfgNode currNode, String qName, Attributes attributes);

	public default void characters(Object parserContext, ICfgNode currNode, String content) {
	}

	/**
	 * @return true if the element made a node of its own, so that its parent is current again
	 */
	public boolean endElement(Object parserContext, ICfgNode currNode, String qName);

	/**
	 * Called once per context, on the parser that made it, after the whole file is read.
	 */
	public default void endDocument(Object parserContext, ICfgNode rootNode, File cfgFile) throws Exception {
	}
}
