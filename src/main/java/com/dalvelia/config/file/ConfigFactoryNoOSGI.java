package com.dalvelia.config.file;

import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.internal.ConfigNode;
import com.dalvelia.config.internal.StringValue;
import com.dalvelia.config.nodes.ICfgNode;
import com.dalvelia.config.nodes.ICfgValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.dcm4che3.conf.api.ConfigurationException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML config files into config trees, without an OSGi container: the syntax parsers, the
 * defaults and the class mappings are registered here by the program.
 */
public class ConfigFactoryNoOSGI {

	/** Syntax parsers by element name; an element without one makes no level of its own. */
	protected static final Map<String, ISyntaxParser> parsers = new HashMap<String, ISyntaxParser>();
	/** Default config trees by name; each holds one node of default values per class. */
	protected static final Map<String, ICfgNode> defaults = new LinkedHashMap<String, ICfgNode>();
	/** The class that a class takes further defaults from. */
	protected static final Map<String, String> derives = new HashMap<String, String>();
	/** The object classes that a class stands for. */
	protected static final Map<String, List<String>> mappings = new HashMap<String, List<String>>();

	public static void registerSyntaxParser(String elementName, ISyntaxParser parser) {
		parsers.put(elementName, parser);
	}

	/**
	 * Reads the defaults at once, with the parsers registered so far; a null stream registers
	 * nothing.
	 */
	public static void registerDefaults(String name, InputStream in) {
		if (in == null)
			return;
		try {
			defaults.put(name, read(in, null, false));
		} catch (Exception e) {
			throw new IllegalArgumentException("Defaults '" + name + "' can't be read", e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public static void registerDerive(String cls, String baseCls) {
		derives.put(cls, baseCls);
	}

	public static void registerMapping(String cls, String objectClass) {
		List<String> objectClasses = mappings.get(cls);
		if (objectClasses == null)
			mappings.put(cls, objectClasses = new ArrayList<String>());
		if (!objectClasses.contains(objectClass))
			objectClasses.add(objectClass);
	}

	public static ICfgNode readFile(File cfgFile) throws Exception {
		return readFile(cfgFile, true, false);
	}

	/**
	 * @param complete whether object classes are mapped and defaults filled in after reading
	 * @param resolveVariables whether ${name} in attribute values is replaced by the system property
	 */
	public static ICfgNode readFile(File cfgFile, boolean complete, boolean resolveVariables) throws Exception {
		InputStream in = new FileInputStream(cfgFile);
		try {
			ICfgNode root = read(in, cfgFile, resolveVariables);
			if (complete)
				complete(root);
			return root;
		} finally {
			in.close();
		}
	}

	protected static ICfgNode read(InputStream in, File cfgFile, boolean resolveVariables) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		Handler handler = new Handler(resolveVariables);
		factory.newSAXParser().parse(in, handler);
		for (Map.Entry<String, ISyntaxParser> e : handler.owners.entrySet())
			e.getValue().endDocument(handler.contexts.get(e.getKey()), handler.root, cfgFile);
		return handler.root;
	}

	/**
	 * Replaces each object class by those it is mapped to, and adds the default values of the
	 * node's class, and of the classes it derives from, under keys the node has no value for.
	 */
	protected static void complete(ICfgNode node) throws ConfigurationException {
		List<ICfgValue> classes = node.get("objectClass");
		if (classes != null) {
			List<String> mapped = new ArrayList<String>();
			for (ICfgValue cls : classes) {
				List<String> objectClasses = mappings.get(String.valueOf(cls.getValue()));
				for (String objectClass : objectClasses != null ? objectClasses : Collections.singletonList(String.valueOf(cls.getValue())))
					if (!mapped.contains(objectClass))
						mapped.add(objectClass);
			}
			classes.clear();
			for (String objectClass : mapped)
				classes.add(new StringValue(objectClass));
		}
		for (String cls = node.getCls(); cls != null; cls = derives.get(cls)) {
			for (ICfgNode defaultsRoot : defaults.values()) {
				if (!defaultsRoot.nodeExists(cls))
					continue;
				ICfgNode defaultNode = defaultsRoot.node(cls);
				for (String key : defaultNode.valueNames()) {
					if (key.equals("cn") || key.equals("objectClass") || node.get(key) != null)
						continue;
					for (ICfgValue value : defaultNode.get(key))
						node.put(key, value);
				}
			}
		}
		for (String key : node.childrenNames())
			complete(node.node(key));
	}

	protected static class Handler extends DefaultHandler {
		protected final boolean resolveVariables;
		protected final Map<String, Object> contexts = new HashMap<String, Object>();
		protected final Map<String, ISyntaxParser> owners = new LinkedHashMap<String, ISyntaxParser>();
		protected final List<ISyntaxParser> open = new ArrayList<ISyntaxParser>();
		/** A document without a root element of its own is read into this node. */
		protected ICfgNode root = new ConfigNode(null, "root", null, new HashMap<String, String>());
		protected ICfgNode curr = root;

		public Handler(boolean resolveVariables) {
			this.resolveVariables = resolveVariables;
		}

		protected Object context(ISyntaxParser parser) {
			String id = parser.getContextId();
			Object ctx = contexts.get(id);
			if (ctx == null && (ctx = parser.createContext()) != null) {
				contexts.put(id, ctx);
				owners.put(id, parser);
			}
			return ctx;
		}

		/** The DTD that a file names is not loaded. */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			ISyntaxParser parser = parsers.get(qName);
			open.add(parser);
			if (parser == null)
				return;
			curr = parser.startElement(context(parser), curr, qName, resolveVariables ? resolve(attributes) : attributes);
			if (curr.parent() == null)
				root = curr;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			ISyntaxParser parser = open.isEmpty() ? null : open.get(open.size() - 1);
			if (parser != null)
				parser.characters(context(parser), curr, new String(ch, start, length));
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			ISyntaxParser parser = open.remove(open.size() - 1);
			if (parser != null && parser.endElement(context(parser), curr, qName))
				curr = curr.parent();
		}

		protected Attributes resolve(Attributes attributes) {
			AttributesImpl resolved = new AttributesImpl(attributes);
			for (int i = 0; i < resolved.getLength(); i++) {
				String value = resolved.getValue(i);
				StringBuilder buf = new StringBuilder();
				int from = 0;
				for (int start; (start = value.indexOf("${", from)) >= 0; ) {
					int end = value.indexOf('}', start);
					if (end < 0)
						break;
					String var = System.getProperty(value.substring(start + 2, end));
					buf.append(value, from, start).append(var != null ? var : value.substring(start, end + 1));
					from = end + 1;
				}
				resolved.setValue(i, buf.append(value.substring(from)).toString());
			}
			return resolved;
		}
	}
}
