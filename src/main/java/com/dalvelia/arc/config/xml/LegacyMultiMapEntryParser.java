/*
 * Adds the attributes of each multimap entry element to the entries map that LegacyMultiMapParser
 * opened for the enclosing multimap. They are grouped by the entry's own "key" attribute. It
 * reports the same context id as that parser and creates that parser's Context type.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.nodes.ICfgNode;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class LegacyMultiMapEntryParser implements ISyntaxParser
{

  @Override
  public String getContextId()
  {
    return "LEGACY_MULTI_MAP_PARSER";
  }

  @Override
  public Object createContext()
  {
    return new LegacyMultiMapParser.Context();
  }

  @Override
  public ICfgNode startElement(final Object parserContext, final ICfgNode currNode, final String qName, final Attributes attributes)
  {
    final LegacyMultiMapParser.Context ctx = (LegacyMultiMapParser.Context)parserContext;

    final String key = attributes.getValue("key");
    // Elements seen while no entries map is open, or without a non-blank key, are ignored. Entries
    // sharing a key fill one map, so later values replace earlier ones. All attributes are stored
    // under their local name, the key attribute included.
    if(ctx.entries != null && key!= null && !key.trim().isEmpty() && attributes.getLength() > 0) {
      
      Map<String,String> elementAttributes = ctx.entries.get(key);
      if(elementAttributes == null) {
        elementAttributes = new HashMap<>(attributes.getLength());
        ctx.entries.put(key, elementAttributes);
      }
      
      for(int i = 0 ; i < attributes.getLength() ; i++) {
        String attributeName = attributes.getLocalName(i);
        String attributeValue = attributes.getValue(i);
        elementAttributes.put(attributeName, attributeValue);
      }
      
    }
    
    return currNode;
  }

  @Override
  public boolean endElement(final Object parserContext, final ICfgNode currNode, final String qName)
  {
    return false;
  }

}
