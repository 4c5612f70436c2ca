/*
 * Reads older XML configuration files through ConfigFactoryNoOSGI. A static initializer runs once,
 * before readFile can first execute. It prepares a system property, registers the legacy element
 * parsers by element name, loads archive defaults from the classpath and registers derive and
 * mapping pairs. readFile relies on that registration already being in place.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.file.ConfigFactoryNoOSGI;
import com.dalvelia.config.nodes.ICfgNode;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses older xml configuration files.
 */
public class XmlNodeParser
{
  
  private static final Logger Log = LoggerFactory.getLogger(XmlNodeParser.class);

  static
  {
    // An existing jboss.server.config.url is left alone. Otherwise it is derived from
    // jboss.server.config.dir with backslashes turned into forward slashes, so "conf\dir" becomes
    // "conf/dir". If neither property is set, only a warning is logged.
    if (System.getProperty("jboss.server.config.url") == null) {
      final String dir = System.getProperty("jboss.server.config.dir");
      if (dir != null) {
        final String url = dir.replace('\\', '/');
        if(Log.isDebugEnabled())
          Log.debug(new StringBuilder("Setting system property jboss.server.config.url = ").append(url).append(" ( from jboss.server.config.url = ").append(dir).append(" )").toString());
        System.setProperty("jboss.server.config.url", url);
      }
      else 
        Log.warn("WARNING: jboss.server.config.url not specified and jboss.server.config.dir also null.");
    }
    
    // Each parser is registered under the element name it handles; mapping and mappingentry take
    // the ELEMENT_NAME constants of their own parsers.
    ConfigFactoryNoOSGI.registerSyntaxParser("node", new LegacyNodeParser());
    ConfigFactoryNoOSGI.registerSyntaxParser("entry", new LegacyEntryParser());
    ConfigFactoryNoOSGI.registerSyntaxParser("embed", new LegacyEmbedParser());
    ConfigFactoryNoOSGI.registerSyntaxParser("preferences", new LegacyPreferencesParser());
    ConfigFactoryNoOSGI.registerSyntaxParser("map", new LegacyMapParser());
    ConfigFactoryNoOSGI.registerSyntaxParser("multimap", new LegacyMultiMapParser());
    ConfigFactoryNoOSGI.registerSyntaxParser("multimapentry", new LegacyMultiMapEntryParser());
    ConfigFactoryNoOSGI.registerSyntaxParser(LegacyMappingParser.ELEMENT_NAME, new LegacyMappingParser());
    ConfigFactoryNoOSGI.registerSyntaxParser(LegacyMappingEntryParser.ELEMENT_NAME, new LegacyMappingEntryParser());
    
    // getResourceAsStream returns null when the resource is not on the classpath, and that result
    // is passed on unchanged.
    ConfigFactoryNoOSGI.registerDefaults("archive", XmlNodeParser.class.getResourceAsStream("/defaults/archive-defaults.xml"));
    
    ConfigFactoryNoOSGI.registerDerive("dcmProxyNetworkAE", "dcmNetworkAE");
    ConfigFactoryNoOSGI.registerDerive("proxy-device", "device");
    ConfigFactoryNoOSGI.registerDerive("archive-device", "device");
    
    // Several calls share a first argument, so archive-device, for example, is paired with
    // dcmArchiveDevice, dcmDevice and dicomDevice.
    ConfigFactoryNoOSGI.registerMapping("dcmNetworkConnection", "dcmNetworkConnection");
    ConfigFactoryNoOSGI.registerMapping("dcmNetworkConnection", "dicomNetworkConnection");
    ConfigFactoryNoOSGI.registerMapping("dcmTransferCapability", "dcmTransferCapability");
    ConfigFactoryNoOSGI.registerMapping("dcmTransferCapability", "dicomTransferCapability");
    ConfigFactoryNoOSGI.registerMapping("dcmNetworkAE", "dcmNetworkAE");
    ConfigFactoryNoOSGI.registerMapping("dcmNetworkAE", "dicomNetworkAE");
    ConfigFactoryNoOSGI.registerMapping("device", "dcmDevice");       
    ConfigFactoryNoOSGI.registerMapping("device", "dicomDevice");
    ConfigFactoryNoOSGI.registerMapping("archive-device", "dcmArchiveDevice");
    ConfigFactoryNoOSGI.registerMapping("archive-device", "dcmDevice");
    ConfigFactoryNoOSGI.registerMapping("archive-device",  "dicomDevice");
    ConfigFactoryNoOSGI.registerMapping("dcmArchiveNetworkAE", "dcmArchiveNetworkAE");
    ConfigFactoryNoOSGI.registerMapping("dcmArchiveNetworkAE", "dcmNetworkAE");
    ConfigFactoryNoOSGI.registerMapping("dcmArchiveNetworkAE", "dicomNetworkAE");
    ConfigFactoryNoOSGI.registerMapping("dcmProxyNetworkAE", "dcmProxyNetworkAE");
    ConfigFactoryNoOSGI.registerMapping("dcmProxyNetworkAE", "dcmNetworkAE");
    ConfigFactoryNoOSGI.registerMapping("dcmProxyNetworkAE", "dicomNetworkAE");
    
    ConfigFactoryNoOSGI.registerMapping("dcmArchiveHL7Application", "dcmArchiveHL7Application");
    ConfigFactoryNoOSGI.registerMapping("dcmArchiveHL7Application", "hl7Application");
  }
  
  /**
   * Liest alte Xml-Config aus einer Datei
   */
  public static ICfgNode readFile(final File xmlFile) throws Exception
  {
    // The tree's text form is built only when trace logging is enabled.
    final ICfgNode root = ConfigFactoryNoOSGI.readFile(xmlFile);
    if(Log.isTraceEnabled())
      Log.trace(root.toString());
    
    return root;
  }

}
