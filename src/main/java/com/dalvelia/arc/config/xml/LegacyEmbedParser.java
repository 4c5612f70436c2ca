/*
 * Handles embed elements in a legacy XML config, which copy nodes and values from elsewhere into
 * the current node. Parsing only records each reference in a per-parse Context. Copying waits
 * until endDocument, when the whole tree exists. At that point each recorded Embedded is resolved
 * in document order. The source is either the document's own root or an external file, read once
 * per absolute path and cached in the Context.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.config.IConfig;
import com.dalvelia.config.file.ConfigFactoryNoOSGI;
import com.dalvelia.config.file.internal.syntax.ISyntaxParser;
import com.dalvelia.config.file.internal.util.SyntaxParserUtil;
import com.dalvelia.config.internal.ConfigNode;
import com.dalvelia.config.nodes.ICfgNode;
import com.dalvelia.config.nodes.ICfgValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;

/**
 * Processes the dcm4che embedded nodes. 
 */
public class LegacyEmbedParser implements ISyntaxParser {
	
	protected static final Logger LOG = LoggerFactory.getLogger(LegacyEmbedParser.class);
	
	public static final String TOKEN_VAR_START = "${";
	public static final int TOKEN_VAR_START_LENGTH = TOKEN_VAR_START.length();
	
	public static final String TOKEN_VAR_END = "}";
	public static final int TOKEN_VAR_END_LENGTH = TOKEN_VAR_END.length();
	
	protected static final String CtxId = "LegacyEmbed";
	
	/**
	 * One pending reference: the node that receives the copy, the slash-separated ref path, and an
	 * optional source file.
	 */
	protected static class Embedded {
		protected Context ctx;
		protected ICfgNode target;
		protected String sourcePath;
		protected String sourceOrigin;
		protected boolean resolveVariables;

		public Embedded(final Context ctx, final ICfgNode target, final String sourcePath, final  String sourceOrigin, final boolean resolveVariables) {
			this.ctx = ctx;
			this.target = target;
			this.sourcePath = sourcePath;
			this.sourceOrigin = sourceOrigin;
			this.resolveVariables = resolveVariables;
		}
		/**
		 * Uses the given document root as the source unless a file is set; in that case the file
		 * is loaded through the shared Context cache. Walks the ref path, then copies that node's
		 * children and values into target.
		 */
		public void resolve(ICfgNode root, final File cfgFolder) throws Exception {
			if (sourceOrigin != null) {
				String filledOrigin = replaceVars(sourceOrigin);
				root = ctx.readFile(cfgFolder.getAbsolutePath(), filledOrigin, resolveVariables);
			}
			// An empty ref yields no tokens, so the top of the source itself is copied; any
			// missing segment aborts with an exception that names it.
			StringTokenizer tok = new StringTokenizer(sourcePath, "/");
			while (tok.hasMoreElements()) {
				String nodeName = tok.nextToken();
				if (!root.nodeExists(nodeName))
					throw new Exception("Referenced Node '" + nodeName + "' for path '" + sourcePath + "' does not exist in '" + sourceOrigin + "'");
				root = root.node(nodeName);
			}
			Iterator<? extends IConfig> itrChildren = ((ConfigNode)root).getChildren();
			while (itrChildren.hasNext()) {
				ICfgNode entry = (ICfgNode) itrChildren.next();
				target.put(entry.getKey(), ((ConfigNode)entry).deepCopy(target));
			}
			Iterator<String> itrValues = ((ConfigNode)root).getValueKeys();
			while (itrValues.hasNext()) {
				String key = itrValues.next();
				// objectClass and cn of the source are not copied, so the target keeps its own
				// values for them.
				if (key.equals("objectClass") 
						|| key.equals("cn")) {
					continue;
				}
				List<ICfgValue> values = root.get(key);
				for (int i=0;i<values.size();i++) {
					target.put(key, values.get(i));
				}
			}
		}
	
		/**
		 * Only a leading ${name} is replaced, by the system property of that name, and a resulting
		 * "file:" prefix is stripped. For example, "${cfg.dir}/a.xml" with cfg.dir set to
		 * "file:/opt/cfg" becomes "/opt/cfg/a.xml". If the closing brace is missing or the
		 * property is unset, a warning is printed and the text is returned unchanged.
		 */
		protected static String replaceVars(String path) {
			if (!path.startsWith(TOKEN_VAR_START)) {
				return path;
			}
			int idxTo = path.indexOf(TOKEN_VAR_END, TOKEN_VAR_START_LENGTH);
			if (idxTo < 0) {
				System.out.println("WARNING: Invalid variable specified: " + path);
				return path;
			}
			String lookup = path.substring(TOKEN_VAR_START_LENGTH, idxTo);
			String resolved = System.getProperty(lookup);
			if (resolved == null) {
				System.out.println("WARNING: Could not resolve config variable: " + lookup + " in " + path);
				return path;
			}
			path = resolved + path.substring(idxTo + TOKEN_VAR_END_LENGTH);
			if (path.startsWith("file:")) {
				path = path.substring("file:".length());
			}
			return path;
		}
		
		@Override
		public String toString() {
			ICfgNode node = target;
			StringBuilder sb = new StringBuilder();
			while (node.parent() != null) {
				sb.insert(0, "/"+node.getKey());
				node = node.parent();
			}
			return "Embed " + sourcePath + " ("+sourceOrigin+") to "+ sb.toString();			
		}
	}
	
	/**
	 * Per-parse state: the embeds still to be resolved, and the files already loaded, keyed by
	 * absolute path. Because the cache key ignores resolveVariables, the first read of a file
	 * decides that flag.
	 */
	protected static class Context {
		protected Map<String,ICfgNode> embeddedCache = new HashMap<String,ICfgNode>();
		public List<Embedded> embeddedNodes = new ArrayList<Embedded>();
		
		public ICfgNode readFile(final String cfgFolderPath, final String relativePath, final boolean resolveVariables) throws Exception {
			File embeddedFile = new File(relativePath);
			// A relative file name is taken from the folder of the document being parsed.
			if (!embeddedFile.isAbsolute()) {
				embeddedFile = new File(cfgFolderPath + File.separator + relativePath);
			}
			String absolutePath = embeddedFile.getAbsolutePath();
			ICfgNode root = embeddedCache.get(absolutePath);
			if (root != null) {
				return root;
			}
			embeddedCache.put(absolutePath, root = ConfigFactoryNoOSGI.readFile(embeddedFile, false, resolveVariables));
			return root;
		}
	}

	public String getContextId() {
		return CtxId;
	}

	public Object createContext() {
		return new Context();
	}

	/**
	 * Records the reference and returns the current node unchanged, so nested content still lands
	 * on that node.
	 */
	public ICfgNode startElement(Object parserContext, ICfgNode currNode, String qName, Attributes attributes) {
		Context ctx = (Context) parserContext;
		String sourcePath = attributes.getValue("ref");
		String sourceOrigin = attributes.getValue("file");
		boolean resolveVariables = SyntaxParserUtil.getAttributeValueBoolean(attributes, "resolveVars", false);
		ctx.embeddedNodes.add(new Embedded(ctx, currNode, sourcePath, sourceOrigin, resolveVariables));
		return currNode;
	}

	public void characters(Object parserContext, ICfgNode currNode, String content) { }

	public boolean endElement(Object parserContext, ICfgNode currNode, String qName) {
		return false;
	}

	/**
	 * Relative file names resolve against the folder that holds cfgFile.
	 */
	public void endDocument(Object parserContext, ICfgNode rootNode, File cfgFile) throws Exception {
		if (LOG.isTraceEnabled())
			LOG.trace("EndDocument");
		Context ctx = (Context) parserContext;
		File cfgFolder = cfgFile.getParentFile();
		for (int i=0;i<ctx.embeddedNodes.size();i++) {
			ctx.embeddedNodes.get(i).resolve(rootNode, cfgFolder);
		}
	}
}
