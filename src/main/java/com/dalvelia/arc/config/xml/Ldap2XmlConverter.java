/*
 * Converts LDIF text into the Java Preferences XML format. read joins folded LDIF lines, and
 * processLine turns each dn into a path of nested ConfigNode maps under root, using
 * Ldap2XmlMapper, then records that entry's objectClass values and other attributes on the node.
 * write then walks the tree depth first with children in sorted key order and prints one
 * preferences node per ConfigNode. A converter instance keeps its tree in root, so each conversion
 * should use a new instance, or entries from earlier input stay in the tree.
 */
package com.dalvelia.arc.config.xml;

import com.dalvelia.arc.config.attrs.AttrsUtils;
import com.dalvelia.config.nodes.ICfgNode;
import com.dalvelia.utils.Base64;
import com.dalvelia.utils.html.XmlConv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class Ldap2XmlConverter {
	/**
	 * A tree node whose map entries are its children, keyed by path part; name is null only for
	 * the head node.
	 */
	protected static class ConfigNode extends HashMap<String, ConfigNode> {

		protected final static boolean showXmlPath = true;
		protected final static boolean showAttributes = false;
		protected final static boolean UseNameAsXmlNode = true;
		
		protected String name;
		protected List<String> objClasses = new ArrayList<String>();
		protected Map<String, String> attributes = new HashMap<String, String>();

		public ConfigNode(String name) {
			this.name = name;
		}

		public void addObjectClass(String objectClass) {
			this.objClasses.add(objectClass);
		}

		public boolean hasAttribute(String key, String value) {
			// A multi-valued key is stored as "key.#" holding the count plus "key.1" to "key.n"; a
			// single value is stored under the plain key.
			String existsList = this.attributes.get(key+".#");
			if (existsList != null) {
				int currCount = Integer.parseInt(existsList);
				for (int i=0; i<currCount; i++) {
					if (this.attributes.get(key+"."+(i+1)).equals(value)) {
						return true;
					}
				}
				return false;
			}
			String existsVal = this.attributes.get(key);
			if (existsVal != null && existsVal.equals(value)) {
				return true;
			}
			return false;
		}

		/**
		 * Example: adding a=x gives {a=x}; adding a=y removes a and gives {a.#=2, a.1=x, a.2=y};
		 * adding a=z then sets a.#=3 and a.3=z.
		 */
		public void addAttribute(String key, String value) {
			String existsList = this.attributes.get(key+".#");
			if (existsList != null) {
				int currCount = Integer.parseInt(existsList);
				currCount++;
				this.attributes.put(key+".#", ""+currCount);
				this.attributes.put(key+"."+(currCount), value);
				return;
			}
			String existsVal = this.attributes.get(key);
			if (existsVal != null) {
				this.attributes.remove(key);
				this.attributes.put(key+".#", "2");
				this.attributes.put(key+".1", existsVal);
				this.attributes.put(key+".2", value);
			}
			else {
				this.attributes.put(key, value);
			}
		}

		/**
		 * The head node writes the document header and closing tags around its children; nodes
		 * named by either of the two fixed names write no element, so their children appear at
		 * their level with the same prefix.
		 */
		public void toXml(OutputStream outXml, String prefix) throws Exception {
			String outName;
			if (name == null) {
				// Head node
				outXml.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n".getBytes());
				outXml.write("<!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n".getBytes());
				outXml.write("<preferences EXTERNAL_XML_VERSION=\"1.0\">\n".getBytes());
				outXml.write("   <root type=\"user\">\n".getBytes());
				outXml.write("      <map/>\n".getBytes());
				// Example: with an empty prefix, the first node line gets three spaces from here
				// plus three more, and each level below adds three.
				prefix += "   ";
			}
			else if (name.equals("dcm4che") || name.equals("org")) {
			}
			else {
				outName = xmlName();
				outXml.write((prefix+"   <node name=\"" + XmlConv.encode(outName) + "\" " + xmlType() + "=\"" + xmlClass() + "\">\n").getBytes("UTF-8"));
				if (!attributes.isEmpty()) {
					Set<String> attrs = attributes.keySet();
					List<String> attrsSorted = new ArrayList<String>(attrs);
					Collections.sort(attrsSorted);
					outXml.write((prefix+"      <map>\n").getBytes());
					for (int i=0; i<attrsSorted.size(); i++) {
						String attrKey = attrsSorted.get(i);
						outXml.write((prefix+"         <entry key=\"" + XmlConv.encode(attrKey) + "\" value=\""+XmlConv.encode(attributes.get(attrKey))+"\"/>\n").getBytes("UTF-8"));
					}
					outXml.write((prefix+"      </map>\n").getBytes());
				}
				else {
					outXml.write((prefix+"      <map/>\n").getBytes());
				}
				prefix += "   ";
			}

			Set<String> keys = this.keySet();
			List<String> keysSorted = new ArrayList<String>(keys);
			Collections.sort(keysSorted);
			for (int i=0; i<keysSorted.size(); i++) {
				this.get(keysSorted.get(i)).toXml(outXml, prefix);
			}
			if (name == null) {
				outXml.write(("   </root>\n").getBytes());
				outXml.write(("</preferences>\n").getBytes());
			}
			else if (name.equals("dcm4che") || name.equals("org")) {
			}
			else {
				outXml.write((prefix+"</node>\n").getBytes());
			}
		}

		/**
		 * Builds an indented text tree, one "|--name (classes)" line per written node, skipping
		 * the same nodes that toXml writes no element for.
		 */
		public String toString(String prefix) {
			StringBuilder buf = new StringBuilder();
			if (name == null || name.equals("dcm4che") || name.equals("org")) {
				// Head node
			}
			else {
				buf.append(prefix+"|--");
				buf.append(xmlName());
				buf.append(" ("+xmlClass()+")");
				buf.append("\n");
				prefix += "|  ";
			}
			Set<String> keys = this.keySet();
			List<String> keysSorted = new ArrayList<String>(keys);
			Collections.sort(keysSorted);
			for (int i=0; i<keysSorted.size(); i++) {
				buf.append(this.get(keysSorted.get(i)).toString(prefix));
			}
			return buf.toString();
		}

		protected String xmlName() {
			return name;
		}
		
		protected String xmlType() {
			return "cls";
		}
		
		protected String xmlClass() {
			return asString(objClasses);
		}
		/**
		 * List.toString gives "[a, b]", and dropping the brackets gives "a, b"; an empty list
		 * gives "".
		 */
		protected static String asString(List<String> arrList) {
			String arrStr = arrList.toString();
			return  arrStr.substring(1, arrStr.length()-1);
		}

		@Override
		public String toString() {
			return toString("");
		}
	}

	/**
	 * Converts the LDIF file args[0] into the XML file args[1], reads that back and lists the
	 * network AEs of the archive device.
	 */
	public static void main(String[] args) {
		try {
			String error = new Ldap2XmlConverter().convert(new File(args[0]), new File(args[1]));
			if (error != null) {
				System.out.println(error);
				return;
			}
			ICfgNode cfg = XmlNodeParser.readFile(new File(args[1]));
			NamingEnumeration<SearchResult> resultCfg = 
					AttrsUtils.searchAttributes(cfg, "dicomDeviceName=dcm4chee-arc,cn=Devices,cn=DICOM Configuration,dc=dcm4che,dc=org", 
							"(objectclass=dicomNetworkAE)", 
							new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, new String[0], false, false));
			while (resultCfg.hasMoreElements()) {
				System.out.println(resultCfg.nextElement().getNameInNamespace());
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	protected Ldap2XmlMapper mapper = new Ldap2XmlMapper();
	/**
	 * Head of the tree; every dn path is added beneath it.
	 */
	protected ConfigNode root = new ConfigNode(null);

	public Ldap2XmlConverter() {
	}

	/**
	 * Returns null on success or an error message; both streams are closed in the finally block
	 * even when conversion throws.
	 */
	public String convert(File inLdap, File outXml) {
		if (!inLdap.exists()) {
			return "Input file "+inLdap+" does not exist. Abort.";
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(inLdap);
			out = new FileOutputStream(outXml);
			return convert(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
	}

	public String convert(InputStream inLdap, OutputStream outXml) throws Exception {
		String error = read(inLdap);
		if (error != null) {
			return error;
		}
		// Prints the parsed tree to standard output before the XML is written.
		System.out.println(this);

		return write(outXml);
	}

	protected String read(InputStream inLdap) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(inLdap, "UTF-8"));

		String fullLine = null;
		ConfigNode currNode = null;
		String line = null;
		while ((line = in.readLine()) != null) {
			if (line.length() > 0) {
				// A continuation line drops its first character, the leading space, before being
				// joined; an empty line leaves fullLine null, which processLine takes as the end
				// of an entry.
				fullLine = (fullLine == null ? line : fullLine + line.substring(1)); 
			}
			// Lines of 76 characters may be continued by a following line starting with a space
			if (line.length() == 76) {
				// Peeks one character and resets, so a following line that starts with a space is
				// joined to this one instead of being processed alone.
				in.mark(80);
				int ahead = in.read();
				in.reset();
				if (ahead == ' ') {
					continue;
				}
			}
			currNode = processLine(currNode, fullLine);
			fullLine = null;
		}
		return null;
	}

	protected ConfigNode processLine(ConfigNode currNode, String fullLine) {
		// A blank line ends the entry, so attribute lines after it have no node until the next dn
		// line.
		if (fullLine == null) {
			currNode = null;
		}
		else if (fullLine.startsWith("dn:")) {
			// Convert according to mapping
			List<String> path = mapper.toXmlPath(fullLine.substring("dn: ".length()));
			// Walks from root, creating any missing node along the path, and leaves currNode at
			// the last part.
			currNode = root;
			for (int i=0; i<path.size(); i++) {
				String part = path.get(i);
				ConfigNode node = currNode.get(part);
				if (node == null) {
					currNode.put(part, node = new ConfigNode(part));
				}
				currNode = node;
			}
		}
		else {
			if (fullLine.startsWith("dc:")) {
				// do nothing
			}
			else if (fullLine.startsWith("objectClass:")) {
				String objectClass = fullLine.substring("objectClass:".length()+1);
				// currNode is the node set by this entry's dn line; the value starts after the
				// colon and one space.
				currNode.addObjectClass(objectClass);
			}
			else if (fullLine.startsWith("cn:")) {
				// do nothing
			}
			else if (fullLine.startsWith("o:")) {
			}
			else if (fullLine.startsWith("version:")) {
			}
			else if (fullLine.startsWith("#") || fullLine.indexOf(':') < 0) {
			}
			else {
				int idx = fullLine.indexOf(':');
				String attrKey = fullLine.substring(0, idx);
				// Example: "description: foo" has the colon at 11, so the value starts at 13;
				// Math.min yields "" for a line that ends at the colon.
				String attrValue = fullLine.substring(Math.min(idx+2, fullLine.length()));
				// A double colon marks a Base64 value, which is decoded from after ":: ".
				if (fullLine.startsWith("::", idx)) {
					attrValue = Base64.decodeString(fullLine.substring(Math.min(idx+3, fullLine.length())));
				}
				// A value already held under the same key is not added again, so repeated values
				// do not raise the count.
				if (!currNode.hasAttribute(attrKey, attrValue)) {
					currNode.addAttribute(attrKey, attrValue);
				}
				else {
					System.out.println("Merged attribute "+attrKey+"="+attrValue+" in "+currNode.name);
				}
			}
		}
		return currNode;
	}
	
	protected String write(OutputStream outXml) throws Exception {
		root.toXml(outXml, "");
		return null;
	}

	public String toString() {
		return root.toString("");
	}
}
