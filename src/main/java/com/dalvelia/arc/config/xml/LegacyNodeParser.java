/*
 * Turns each node element into a ConfigNode under the current node. The node is typed by the first
 * class in "cls", or else by the element name, and named by its "name" attribute. The new node's
 * key is held in the context and written as a "cn" value into the current node at the next start
 * or end event. It is then cleared, so it is written only once.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.file.internal.util.SyntaxParserUtil;
import com.dalvelia.config.internal.ConfigNode;
import com.dalvelia.config.internal.StringValue;
import com.dalvelia.config.nodes.ICfgNode;
import com.dalvelia.config.nodes.ICfgValue;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class LegacyNodeParser implements ISyntaxParser
{

  protected static final String CtxId = "LegacyNode";
  
  /**
   * Gathers a fixed number of values into slots numbered from 1.
   */
  public static class MultiValue
  {
    
    public String key;
    protected int count;
    protected ICfgValue[]vals;
    
    public MultiValue(final String key, final int count)
    {
      this.key = key;
      this.count = count;
      this.vals = new ICfgValue[count];
    }
    
    /*
     * Fuegt einen neuen Wert hinzu
     * 
     * @return true wenn alle Werte hinzugefuegt worden sind
     */
    public boolean add(final int number, final ICfgValue val)
    {
      // Valid slot numbers run from 1 to the initial count; 0 or anything above it throws
      // ArrayIndexOutOfBoundsException. Each call lowers count whether or not the slot was already
      // set. With count 2, add(1,a) returns false and add(2,b) returns true.
      this.vals[number-1] = val;
      this.count--;
      if(this.count == 0)
        return true;
      else
        return false;
    }
    
    public ICfgValue[] vals()
    {
      return this.vals;
    }
    
    
  }
  
  protected static class Context
  {

    public String nodeNameAsCn;
    public List<MultiValue> multiValues = new ArrayList<>();
  }
  
  @Override
  public String getContextId()
  {
    return CtxId;
  }

  @Override
  public Object createContext()
  {
    return new Context();
  }

  @Override
  public ICfgNode startElement(final Object parserContext, ICfgNode currNode, final String qName, final Attributes attributes)
  {
    final Context ctx = (Context)parserContext;
    // The key remembered by the previous start is written into currNode before this child is
    // created.
    if(ctx.nodeNameAsCn != null) {
      currNode.put("cn", new StringValue(ctx.nodeNameAsCn));
      ctx.nodeNameAsCn = null;
    }
    
    final String[] objClasses = resolveClasses(attributes);
    
    // A cls value of "a , b" splits into ["a","b"], so the node is typed "a" and both classes are
    // put under objectClass.
    final ConfigNode node = new ConfigNode(currNode, objClasses != null ? objClasses[0] : qName, attributes.getValue("name"), SyntaxParserUtil.parseAttributes(attributes));
    currNode.put(node.getKey(), node);
    
    if(objClasses!=null) {
      for(int i = 0 ; i < objClasses.length ; i++)
        node.put("objectClass", new StringValue(objClasses[i]));
    }
    
    // Remembered so that the next start or end event records it as cn.
    ctx.nodeNameAsCn = node.getKey();
    
    return node;
  }
  
  private String[] resolveClasses(final Attributes attributes)
  {
    String[] objClasses = null;
    final String cls = attributes.getValue("cls");
    if(cls != null)
      objClasses = cls.split("\\s*,\\s*");

    return objClasses;
  }

  @Override
  public boolean endElement(final Object parserContext, final ICfgNode currNode, final String qName)
  {
    final Context ctx = (Context)parserContext;
    if(ctx.nodeNameAsCn != null) {
      currNode.put("cn", new StringValue(ctx.nodeNameAsCn));
      ctx.nodeNameAsCn = null;
    }
    
    // multiValues is emptied on every end event.
    ctx.multiValues.clear();
    return true;
  }

}
