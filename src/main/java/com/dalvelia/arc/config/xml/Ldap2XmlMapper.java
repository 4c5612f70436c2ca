package com.dalvelia.arc.config.xml;

import com.dalvelia.config.nodes.ICfgNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che3.conf.api.ConfigurationException;

/**
 * The ldap2xml config XML loading and config nodes based on ldap configurations. 
 */
public class Ldap2XmlMapper {
	
	/* Ensure that to change below string, will start with this! */
	public static final String BaseLdap = "cn=DICOM Configuration,dc=dcm4che,dc=org"; 
	
	/**
	 * Root of the mapping tree. It stands for BaseLdap itself and is built once, in the
	 * constructor.
	 */
	protected MappingNode root; 
	
	/**
	 * One LDAP level of the mapping tree, paired with the XML key used for it. Children are keyed
	 * by their level text: either a fixed "key=val" or a template "key=" whose value comes from a
	 * config entry name.
	 */
	public static class MappingNode {
		
		protected String xmlLevel;
		
		protected String ldapLevel;
		
		protected String ldapKey;
		
		protected String ldapVal;
		
		protected int chopLength;
		
		protected MappingNode parent;
		
		protected Map<String,MappingNode> childs;
		
		public MappingNode() {
			this.parent = null;
			this.childs = new HashMap<String,MappingNode>();
			this.xmlLevel = null;
			this.ldapLevel = BaseLdap;
			// BaseLdap spans three RDNs, so the root chops its whole length (40 characters plus
			// the comma before it) rather than one comma-separated component.
			chopLength = BaseLdap.length();
		}
		
		public MappingNode(final MappingNode parent, final String xml, final String ldp) {
			this.parent = parent;
			this.childs = new HashMap<String,MappingNode>();
			this.xmlLevel = xml;
			this.ldapLevel = ldp;
			// chopLength encodes the kind of level: 0 for an empty level, -1 for a template
			// "key=", otherwise the length of a fixed "key=val". A non-empty level must contain
			// '='.
			if (ldp.isEmpty()) {
				chopLength = 0;
			} else if (ldp.endsWith("=")) {
				chopLength = -1;
				ldapKey = ldp.substring(0, ldp.length()-1);
			} else {
				chopLength = ldp.length();
				ldapKey = ldp.substring(0,ldp.indexOf('='));
				ldapVal = ldp.substring(ldp.indexOf('=')+1);
			}
		}

		/**
		 * Determines whether there is a static ldap value, or if the ldap value depends on xml value.
		 * @return <code>true</code> if ldap key has to be composed with ldap value based on xml value.
		 */
		public boolean isVirtual() {
			// Template levels registered with a null XML key are not virtual, because their value
			// is itself the XML key.
			if (this.ldapKey != null && this.ldapVal == null && this.xmlLevel != null)
				return true;
			return false;
		}
		/**
		 * Reads the ldap path right to left, with one XML key per component in the same order.
		 * E.g. "dcmEntity=,dicomDeviceName=,cn=Devices" takes {"dcmEntity",null,"devices"}.
		 * Existing intermediate nodes are reused and keep their first XML key; only a leaf is
		 * replaced.
		 */
		public MappingNode put(final String ldap, final String[] xml) {
			int ldapIdx = ldap.lastIndexOf(',');
			if (ldapIdx < 0) {
				MappingNode child = new MappingNode(this, xml[xml.length-1], ldap);
				MappingNode exist = childs.put(ldap, child);
				if (exist != null)
					System.out.println("WARNING: overwriting leafe node.");
				return child;
			} else {
				String ldapPre = ldap.substring(0, ldapIdx);
				String ldapLvl = ldap.substring(ldapIdx+1);
				MappingNode child = childs.get(ldapLvl);
				if (child == null) { 
					childs.put(ldapLvl, child = new MappingNode(this, xml[xml.length-1], ldapLvl));
				}
				return child.put(ldapPre, Arrays.copyOfRange(xml,0,xml.length-1));
			}
		}
		
		/**
		 * Extends path list with nodes/keys from XML path starting for given ldap key.
		 * @param ldap an ldap key
		 * @param xmlPath the path list
		 */
		public void toXmlPath(String ldap, final List<String> xmlPath) {
			// ldap still ends with this node's own level; for template levels its value part goes
			// into the path.
			int currIdx = ldap.lastIndexOf(',');
			String ldapCurr = currIdx > 0 ? ldap.substring(currIdx+1) : ldap;
			
			// Add before descending - else path would be reverse
			if (this.ldapLevel != BaseLdap) {
				if (this.xmlLevel == null) { // Virtual, without own XML level
					int idx = ldapCurr.indexOf('=');
					String ldapLvl = ldapCurr.substring(idx+1);
					xmlPath.add(ldapLvl);
					
				} else {
					xmlPath.add(this.xmlLevel);
					
					if (chopLength < 0) { // Virtual with own XML entry
						int idx = ldapCurr.indexOf('=');
						String ldapLvl = ldapCurr.substring(idx+1);
						xmlPath.add(ldapLvl);
					}
				}
			}
			
			// Chop the ldap keys level by level
			if (chopLength <= 0) {
				if (currIdx < 0) {
					ldap = "";
				} else {
					ldap = ldap.substring(0, currIdx);
				}
			} else {
				// A fixed level assumes ldap ends exactly with it. E.g. at the root,
				// "cn=Devices,cn=DICOM Configuration,dc=dcm4che,dc=org" drops 40+1 characters and
				// leaves "cn=Devices".
				if (chopLength == ldap.length()) {
					ldap = ""; 
				} else {
					ldap = ldap.substring(0,ldap.length()-chopLength-1); // also remove comma
				}
			}
			
			// If already at root, do not resolve further.
			if (ldap.isEmpty()) {
				return;
			}
			
			String ldapLvl = null;
			int ldapIdx = ldap.lastIndexOf(',');
			if (ldapIdx < 0) {
				ldapLvl = ldap;
			} else {
				ldapLvl = ldap.substring(ldapIdx+1);
			}
			MappingNode child = resolveChildLdap(ldapLvl);
			if (child == null) {
				// An ldap key is long, while the xml path is short, restore original ldap key by step over all leafes.
				int idx = ldap.lastIndexOf(',');
				// The unmapped rest is appended outermost first, value part only. E.g. "cn=B,cn=A"
				// adds "A" and then "B".
				while (idx > 0) {
					String p = ldap.substring(idx+1);
					xmlPath.add(p.substring(p.indexOf('=')+1));
					ldap = ldap.substring(0,idx);
					idx = ldap.lastIndexOf(',');
				}
				xmlPath.add(ldap.substring(ldap.indexOf('=')+1));
				return;
			}
			child.toXmlPath(ldap, xmlPath);
		}
		
		/**
		 * Resolves the mapping node equivalent of a config node base on ldap path.
		 * @param ldap the ldap path
		 * @return the leafe mapping node if there is a child for the ldap path, or a newly created unmapped node.
		 */
		public MappingNode resolveNode(String ldap) {
			// E.g. "dcmEntity=Study,dicomDeviceName=X,cn=Devices," followed by BaseLdap, goes
			// root, then cn=Devices, then template dicomDeviceName=, then template dcmEntity=,
			// which is returned.
			int currIdx = ldap.lastIndexOf(',');
			
			// Chop before returning ldap of one level
			if (chopLength <= 0) {
				if (currIdx < 0) {
					ldap = "";
				} else {
					ldap = ldap.substring(0, currIdx);
				}
			} else {
				if (chopLength == ldap.length()) {
					ldap = ""; 
				} else {
					ldap = ldap.substring(0,ldap.length()-chopLength-1); // also remove comma
				}
			}
			
			// If already at root, do not resolve further.
			if (ldap.isEmpty()) {
				return this;
			}
			
			String ldapLvl = null;
			int ldapIdx = ldap.lastIndexOf(',');
			if (ldapIdx < 0) {
				ldapLvl = ldap;
			} else {
				ldapLvl = ldap.substring(ldapIdx+1);
			}
			MappingNode child = resolveChildLdap(ldapLvl);
			if (child == null) {
				// An ldap key is long, while the xml path is short, restore original ldap key by step over all leafes.
				MappingNode n = this;
				int idx = ldap.lastIndexOf(',');
				while (idx > 0) {
					String p = ldap.substring(idx+1);
					n = new MappingNode(n, null, p);
					ldap = ldap.substring(0,idx);
					idx = ldap.lastIndexOf(',');
				}
				return new MappingNode(n, null, ldap);
			}
			return child.resolveNode(ldap);
		}

		protected MappingNode resolveChildLdap(final String ldapLvl) {
			MappingNode child = childs.get(ldapLvl);
			if (child != null) { return child; }
			// LDAP name (key=val) is not known, so try to resolve by key only (key=.*)
			int idx = ldapLvl.indexOf('=');
			String key = ldapLvl.substring(0,idx+1);
			child = childs.get(key);
			if (child != null) { return child; }
			// Unmappped name (virtual child), so try empty key name
			child = childs.get("");
			return child;
		}
		
		/**
		 * Resolves a child node of one parent mapping node (used by ldap2xml for default configuraitons!).
		 * @param xmlKey an xml key to search for a static mapping node
		 * @return a mapping node for the xml key, or an unmapped virtual node, or <code>null</code>.
		 */
		public MappingNode resolveChildXml(String xmlKey) {
			MappingNode result = null;
			Iterator<Map.Entry<String,MappingNode>> itr = childs.entrySet().iterator();
			// An exact XML key wins first. Only then is the first child without an XML key taken,
			// in HashMap iteration order, so with several such children the pick is unspecified.
			while(itr.hasNext() && result == null) {
				Map.Entry<String,MappingNode> e = itr.next(); 
				MappingNode candidate = e.getValue();
				if (xmlKey.equals(candidate.xmlLevel))
					result = candidate;
			}
			itr = childs.entrySet().iterator();
			while(itr.hasNext() && result == null) {
				Map.Entry<String,MappingNode> e = itr.next(); 
				MappingNode candidate = e.getValue();
				if (candidate.xmlLevel == null)
					result = candidate;
			}
			return result;
		}
		
		/**
		 * Transforms the given configuration node to an LDAP path.
		 * @param node the config node
		 * @return the LDAP path expressed as string.
		 */
		public String toLdapPath(ICfgNode node) {
			// E.g. config path devices/X/dcmEntity/Study, starting from the dcmEntity= node,
			// yields "dcmEntity=Study,dicomDeviceName=X,cn=Devices," followed by BaseLdap.
			String lvl;
			if (ldapLevel.endsWith("="))
				lvl = ldapLevel + node.getKey();
			else 
				lvl = ldapLevel;
			// A virtual level covers two config nodes, the XML key and the entry below it, so one
			// extra parent is skipped.
			if (isVirtual())
				node = node.parent();
			if (parent == null)
				return lvl;
			return lvl + "," + parent.toLdapPath(node.parent());
		}
		
		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder();
			buf.append("Ldap: " + ldapLevel + "\n");
			buf.append("Xml:  " + xmlLevel + "\n");
			return buf.toString();
		}
	}
	
	/**
	 * Order matters: the first registration of a shared level such as cn=Devices fixes its XML
	 * key. A null XML key means the level's value is itself the XML key.
	 */
	public Ldap2XmlMapper() {
		root = new MappingNode();
		root.put("cn=Network", new String[]{"network"});
		root.put("cn=Devices", new String[]{"devices"});
		root.put("cn=Unique AE Titles Registry", new String[]{"Unique AE Titles Registry"});
		root.put("cn=Unique HL7 Application Names Registry", new String[]{"Unique HL7 Application Names Registry"});
		root.put("cn=Unique Web Application Names Registry", new String[]{"Unique Web Application Names Registry"});
		root.put("dcmAttributeSetID=,dicomDeviceName=,cn=Devices", new String[]{"dcmAttributeSetID",null,"devices"});
		root.put("dcmEntity=,dicomDeviceName=,cn=Devices", new String[]{"dcmEntity",null,"devices"});
		root.put("dcmIDGeneratorName=,dicomDeviceName=,cn=Devices", new String[]{"dcmIDGeneratorName",null,"devices"});
		root.put("dcmMetricsName=,dicomDeviceName=,cn=Devices", new String[]{"dcmMetricsName",null,"devices"});
		root.put("dcmQueryRetrieveViewID=,dicomDeviceName=,cn=Devices", new String[]{"dcmQueryRetrieveViewID",null,"devices"});
		root.put("dcmQueryName=,dicomDeviceName=,cn=Devices", new String[]{"dcmQueryName",null,"devices"});
		root.put("dcmQueueName=,dicomDeviceName=,cn=Devices", new String[]{"dcmQueueName",null,"devices"});
		root.put("dcmRejectionNoteLabel=,dicomDeviceName=,cn=Devices", new String[]{"dcmRejectionNoteLabel",null,"devices"});
		root.put("dcmSPSStatus=,dicomDeviceName=,cn=Devices", new String[]{"dcmSPSStatus",null,"devices"});
		root.put("dcmUPSProcessingRuleID=,dicomDeviceName=,cn=Devices", new String[]{"dcmUPSProcessingRuleID",null,"devices"});
		root.put("dcmWebAppName=,dicomDeviceName=,cn=Devices", new String[]{"dcmWebAppName",null,"devices"});
		root.put("hl7ApplicationName=,dicomDeviceName=,cn=Devices", new String[]{"hl7ApplicationName",null,"devices"});
		root.put("dcmStorageID=,dicomDeviceName=,cn=Devices", new String[]{"dcmStorageID",null,"devices"});
		root.put("dcmBulkDataDescriptorID=,dicomDeviceName=,cn=Devices", new String[]{"dcmBulkDataDescriptorID",null,"devices"});
		// The transfer syntax levels have no XML key of their own, so they are not virtual.
		root.put("dicomTransferSyntax=,cn=Image Reader Factory,dicomDeviceName=,cn=Devices", new String[]{null,"dcmImageReaderFactory",null,"devices"});
		root.put("dicomTransferSyntax=,cn=Image Writer Factory,dicomDeviceName=,cn=Devices", new String[]{null,"dcmImageWriterFactory",null,"devices"});
	}
	
	/**
	 * Resolves the XML path (keys of config nodes) for a given ldap path (no dc part, but with cn=* leafe part)
	 * @param ldapPath the ldap path
	 * @return a list of xml keys, in reverse order, or an empty list.
	 */
	public List<String> toXmlPath(final String ldapPath) {
		// ldapPath must end with "," plus BaseLdap, since the root chops by length without
		// checking. Keys are appended outermost level first. A path no longer than BaseLdap yields
		// an empty list.
		List<String> lookup = new ArrayList<String>(5);
		if (BaseLdap.length() < ldapPath.length())
			root.toXmlPath(ldapPath, lookup);
		return lookup;
	}
	
	/**
	 * Resolves the MappingNode for a given ldap path (no dc part, but with cn=* leafe part)
	 * @param ldapPath the ldap path
	 * @return a mapping node, or <code>null</code>.
	 */
	public MappingNode resolveNode(final String ldapPath) {
		MappingNode lookup = null;
		// A shorter path, or one of BaseLdap's length that differs from it, gives null.
		if (BaseLdap.equals(ldapPath)) {
			lookup = root;
		} else if (BaseLdap.length() < ldapPath.length()) {
			lookup = root.resolveNode(ldapPath);
		}
		return lookup;
	}

	/**
	 * Helper method to configurations from ldap structure be to list of config nodes.
	 * This method is used when the given xmlKey is ambiguous and must have loaded all possible nodes
	 * (like aet, dsId, ...) - because the real ldap name depends on content of config node and is e.g. and ae title.
	 * The method is also used to provide ldap config with default config data (on first loading config for a device)
	 * and normal config nodes - as later ldap config is loaded separately from xml defaults.
	 * @param mapRoot the mapping node root for mapping xml to ldap key
	 * @param cfgRoot the (default config nodes) config root
	 * @param xmlKey the xml key this method is called by the tree iterator for
	 * @return a list of config nodes, either single node (static), or of all childs of n cfg node for virtual entries.
	 * @throws ConfigurationException if config node does not exist in cfgRoot
	 */
	public List<ICfgNode> resolveCfgChilds(final MappingNode mapRoot, final ICfgNode cfgRoot, final String xmlKey) throws ConfigurationException {
		ICfgNode cfgNode = cfgRoot.node(xmlKey);
		MappingNode mapNode = mapRoot.resolveChildXml(xmlKey);
		// For a virtual level, each child of the XML key node is one LDAP entry. A node without
		// children gives an empty list.
		if (mapNode != null && mapNode.isVirtual()) {
			String[] xmlKeys = cfgNode.childrenNames();
			List<ICfgNode> cfgNodes = new ArrayList<ICfgNode>(xmlKeys.length);
			for (int i=0;i<xmlKeys.length;i++) {
				cfgNodes.add(cfgNode.node(xmlKeys[i]));
			}
			return cfgNodes;
		} else {
			return Collections.singletonList(cfgNode);
		}
	}
	
	/**
	 * Transforms the given configuration node to an LDAP path.
	 * @param cfgNode the config node
	 * @return the LDAP path expressed as string.
	 */
	public String toLdapPath(final ICfgNode cfgNode) {
		List<String> keys = new ArrayList<String>();
		ICfgNode cfgRoot = cfgNode;
		// The root config node's own key is not collected, and the keys end up innermost first.
		while (cfgRoot.parent() != null) {
			keys.add(cfgRoot.getKey());
			cfgRoot = cfgRoot.parent();
		}
		MappingNode mapNode = root;
		String ldapPath = mapNode.ldapLevel;
		for (int i=0;i<keys.size();i++) {
			String key = keys.get(keys.size()-1-i);
			// Once no mapping is found it stays null, so every deeper key becomes a plain "cn=key"
			// level.
			if (mapNode != null)
				mapNode = mapNode.resolveChildXml(key);
			// A virtual level consumes the next key as its value, so it must not be the last key.
			if (mapNode != null && mapNode.isVirtual())
				key = keys.get(keys.size()-1-(++i));
			if (mapNode == null) { // Virtual with no own xml representation (e.g. network node for sub-structure)
				ldapPath = "cn=" + key + "," + ldapPath;
			} else if (mapNode.ldapVal == null) { // Virtual xml representation 
				ldapPath = mapNode.ldapKey + "=" + key + "," + ldapPath;
			} else { // Static xml/ldap  
				ldapPath = mapNode.ldapLevel + "," + ldapPath;
			}
		}
		return ldapPath;
	}
}
