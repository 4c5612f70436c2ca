/*
 * Collects multimap elements into a map of maps keyed by the element's "key" attribute and
 * publishes it on the current node as a MultiMapsValue. startElement opens a key with an empty
 * entries map, and entry elements fill that map. endElement files the map under its key in
 * multiMaps, then resets key and entries for the next element.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.internal.MultiMapsValue;
import com.dalvelia.config.nodes.ICfgNode;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class LegacyMultiMapParser implements ISyntaxParser
{
  
  protected static final String CtxId = "LEGACY_MULTI_MAP_PARSER";
  
  protected static class Context
  {
    public String key;
    public Map<String,Map<String,Map<String,String>>> multiMaps = new HashMap<>(0);
    public Map<String,Map<String,String>> entries;
    
    public void addEntry(final String key, final Map<String,Map<String,String>> entries)
    {
      this.multiMaps.put(key, entries);
    }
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
  public ICfgNode startElement(final Object parserContext, ICfgNode currNode, String qName, final Attributes attributes)
  {
    final Context ctx = (Context)parserContext;
    
    final String key = attributes.getValue("key");
    // Only the first keyed start since the last end event opens a map; a later keyed start keeps
    // the existing key and entries.
    if(ctx.key == null && key != null && !key.trim().isEmpty()) {
      ctx.key = key;
      ctx.entries = new HashMap<>(0);
    }
    
    return currNode;
  }

  @Override
  public boolean endElement(final Object parserContext, final ICfgNode currNode, final String qName)
  {
    final Context ctx = (Context)parserContext;
    
    if(ctx.key != null) {
      if(ctx.entries != null)
        ctx.addEntry(ctx.key, ctx.entries);
    }
    
    // The value is attached only when the node has none under this name. An end event with no open
    // key still attaches one, built from whatever multiMaps holds.
    if(currNode.get("MULTI_MAPS_VALUE") == null) {
      currNode.put("MULTI_MAPS_VALUE", new MultiMapsValue(ctx.multiMaps));
    }
    
    //Cleanup
    ctx.key=null;
    ctx.entries=null;
      
    return false;
  }

}
