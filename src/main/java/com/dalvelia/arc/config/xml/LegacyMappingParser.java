/*
 * Parses a mapping element as an ordinary node through NodeParser, then reads two of its
 * attributes into a Context. These are "inherit", a list of name=value defaults, and "altKey", the
 * name of the attribute that entries use as their key. LegacyMappingEntryParser reads the same
 * Context type when it handles entry elements. A field is only overwritten when the new attribute
 * is non-blank, so a mapping without these attributes leaves earlier settings in the context.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.ConfigUtils;
import com.dalvelia.config.file.internal.syntax.NodeParser;
import com.dalvelia.config.nodes.ICfgNode;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Kompatibilitaetscode - Legacy-Support
 */
public class LegacyMappingParser extends NodeParser
{

  public static final String ELEMENT_NAME = "mapping";
  
  public static final String InheritAttributeValueDelimiter = "=";
  public static final String InheritAttributeDelimiter = "::";
  
  @Override
  public Object createContext()
  {
    return new Context();
  }

  @Override
  public ICfgNode startElement(final Object parserContext, final ICfgNode currNode, final String qName, final Attributes attributes)
  {
    final ICfgNode node = super.startElement(parserContext, currNode, qName, attributes);
    // Runs after the superclass call because it reads the attribute map of the node that call
    // returns, not the raw SAX attributes.
    parseAttributesForContext((LegacyMappingParser.Context)parserContext , node);
    return node;
  }
  
  protected void parseAttributesForContext(final Context ctx, final ICfgNode node) {

    if(ctx != null) {
      if(node != null) {
        
        final Map<String, String> attributes = node.getAttributes();
    
        final String inherit = ConfigUtils.getAttributeValueString(attributes, "inherit", null);
        if(inherit != null && !inherit.trim().isEmpty())
          ctx.inheritAttributes = parseInheritAttributes(inherit);
        
        final String altKey = ConfigUtils.getAttributeValueString(attributes, "altKey", null);
        if(altKey != null && !altKey.trim().isEmpty())
          ctx.alternativeKey = altKey;
        
      }
    }
  }
  
  /**
   * Splits on "::" and then splits each part on "=", keeping the slot index, so "type=x::lang=de"
   * yields [["type","x"],["lang","de"]]. A part without exactly two pieces, such as "a", "a=" or
   * "a=b=c", throws IllegalArgumentException. A part with a blank side, such as " =x", leaves a
   * null slot. Blank input returns null.
   */
  protected String[][] parseInheritAttributes(final String inherit)
  {
    String[][] attributesToInherit = null;
    if(inherit != null && !inherit.trim().isEmpty()) {
      final String[] inheritAttributes = inherit.split(InheritAttributeDelimiter);
      if(inheritAttributes != null && inheritAttributes.length > 0) {
        
        attributesToInherit = new String[inheritAttributes.length][];
        for(int i = 0 ; i < inheritAttributes.length ; i++) {
          
          final String currrentInheritAttribute = inheritAttributes[i];
          
          final String[] parts = currrentInheritAttribute.split(InheritAttributeValueDelimiter); 
          if(parts != null && parts.length == 2) {
            
            final String partAttributeName  = parts[0];
            final String partAttributeValue = parts[1];
            if(partAttributeName != null && !partAttributeName.trim().isEmpty() && partAttributeValue !=null && !partAttributeValue.trim().isEmpty()) 
              attributesToInherit[i] = new String[] { partAttributeName, partAttributeValue };
            
          }
          else 
            throw new IllegalArgumentException(new StringBuilder("Malformed InheritAttribute-Value! '").append(currrentInheritAttribute).append("'").toString());
        }
        
      }
    }
    return attributesToInherit;
  }
  
  
  ///////////////// --- HELPER --- /////////////////////////////////
  
  protected static class Context
  {
    /**
     * One row per inherit part, each either {name, value} or null.
     */
    protected String[][] inheritAttributes;
    /**
     * Name of the attribute entries use as key in place of "key"; null means "key".
     */
    protected String alternativeKey;
  }

}
