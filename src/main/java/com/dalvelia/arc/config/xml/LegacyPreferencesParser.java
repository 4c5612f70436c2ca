/*
 * Handles a preferences element by starting a fresh node with no parent, of type "root" and with
 * no key, ignoring the current node.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.file.internal.util.SyntaxParserUtil;
import com.dalvelia.config.nodes.ICfgNode;

import org.xml.sax.Attributes;

/**
 * Ein Root Node ruft einen speziellen Node-Parser auf
 */
public class LegacyPreferencesParser implements ISyntaxParser
{

  @Override
  public ICfgNode startElement(final Object parserContext, final ICfgNode currNode, final String qName, final Attributes attributes)
  {
    return SyntaxParserUtil.createCfgNode(parserContext, null, "root", null, attributes);
  }

  @Override
  public boolean endElement(final Object parserContext, final ICfgNode currNode, final String qName)
  {
    return false;
  }

}
