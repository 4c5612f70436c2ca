/*
 * Builds one child node per mapping entry element under the current node and copies default
 * attributes onto it. The key comes from the attribute named by the context's alternativeKey when
 * one is set, otherwise from "key". A missing or blank key raises IllegalArgumentException, and so
 * does a key already present under the parent. The context is a LegacyMappingParser.Context, whose
 * inheritAttributes and alternativeKey LegacyMappingParser fills from the enclosing mapping
 * element.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.file.internal.util.SyntaxParserUtil;
import com.dalvelia.config.nodes.ICfgNode;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class LegacyMappingEntryParser implements ISyntaxParser
{

  public static final String ELEMENT_NAME = "mappingentry";

  @Override
  public Object createContext()
  {
    return new LegacyMappingParser.Context();
  }

  @Override
  public ICfgNode startElement(final Object parserContext, final ICfgNode currNode, final String qName, final Attributes attributes)
  {
    // A null context falls through to the plain "key" lookup and skips inheritance.
    final LegacyMappingParser.Context ctx = (LegacyMappingParser.Context) parserContext;

    String keyToUse = null;

    // Once an alternative key attribute is configured it is mandatory, with no fallback to "key",
    // so an entry carrying only key="x" fails.
    if(ctx != null && ctx.alternativeKey != null && !ctx.alternativeKey.trim().isEmpty()) {
      final String foundAltKey = SyntaxParserUtil.getAttributeValueString(attributes, ctx.alternativeKey, null);
      if(foundAltKey != null && !foundAltKey.trim().isEmpty())
        keyToUse = foundAltKey;
      else  
        throw new IllegalArgumentException(new StringBuilder("Defined alternative Key-Attribute '").append(ctx.alternativeKey).append("' does not exist for Node '").append(currNode.getKey()).append("/").append(qName).append("'").toString());
    }
    else
      keyToUse = SyntaxParserUtil.getAttributeValueString(attributes, "key", null);
    
    if(keyToUse == null || keyToUse.trim().isEmpty()) {
      throw new IllegalArgumentException(new StringBuilder("A Key is mandatory for the element '").append(currNode.getKey()).append("/").append(qName).append("'").toString());
    }
    else {

      final ICfgNode nodeEntry = SyntaxParserUtil.createCfgNode(parserContext, currNode, qName, keyToUse, attributes);
      inheritAttributes( (LegacyMappingParser.Context)parserContext, nodeEntry);

      final String nodeKey = nodeEntry.getKey();

      // The check uses the created node's own key, and a duplicate throws before the parent is
      // changed, so the first entry with that key stays in place.
      if (currNode.nodeExists(nodeKey))
        throw new IllegalArgumentException(new StringBuilder("The Key must be unique for '").append(currNode.getKey()).append("/").append(qName).append("[key=").append(nodeKey).append("]'").toString() );
      else {
        currNode.put(nodeKey, nodeEntry);
      }

    }
    // Returns the parent rather than the new entry, so the parent stays the current node.
    return currNode;
  }


  @Override
  public boolean endElement(final Object parserContext, final ICfgNode currNode, final String qName)
  {
    return false;
  }


  /////////// -- HELPERS -- ///////////////////////////////////// 

  protected void inheritAttributes( final LegacyMappingParser.Context ctx, final ICfgNode node)
  {
    // Only attributes the entry lacks are added, so its own values win. With inherit "lang=de", an
    // entry with lang="en" keeps en, while one without lang gets de. Null slots left by
    // parseInheritAttributes and pairs with a blank name or value are skipped.
    if (ctx != null && ctx.inheritAttributes != null && ctx.inheritAttributes.length > 0 && node != null) {
      final String[][] attributesToAdd = ctx.inheritAttributes;
      if(attributesToAdd != null && attributesToAdd.length > 0) {
        for(int i = 0 ; i < attributesToAdd.length ; i++) {
          final String[] currentAttribute = attributesToAdd[i];
          if(currentAttribute != null && currentAttribute.length == 2) {
            final String partAttributeName = currentAttribute[0];
            final String partAttributeValue = currentAttribute[1];
            if(partAttributeName != null && !partAttributeName.trim().isEmpty() && partAttributeValue != null && !partAttributeValue.trim().isEmpty()) {
              Map<String, String> attributes = node.getAttributes();
              // A node without an attribute map gets a new one attached first, so the inherited
              // value lands on the node.
              if(attributes == null) {
                attributes = new HashMap<String, String>(1);
                node.setAttributes(attributes);
              }
              if(!attributes.containsKey(partAttributeName)) 
                attributes.put(partAttributeName, partAttributeValue);
            }
          }
        }
      }
    }

  }
  
}
