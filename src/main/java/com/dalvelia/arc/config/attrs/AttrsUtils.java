/*
 * Answers LDAP-style searches from a config tree instead of a directory server. It walks down from
 * the root to the node of the base DN, then collects matching entries into a list according to the
 * search scope and hands back an enumeration over that list. Each node's string values become
 * case-insensitive attributes, which a recursive filter parser tests. The mapper turns each
 * matched node back into a DN.
 */
package com.dalvelia.arc.config.attrs;

import com.dalvelia.arc.config.xml.Ldap2XmlMapper;
import com.dalvelia.arc.config.xml.Ldap2XmlMapper.MappingNode;
import com.dalvelia.config.nodes.ICfgNode;
import com.dalvelia.config.nodes.ICfgValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.dcm4che3.conf.api.ConfigurationException;

/**
 * LDAP searches over a config tree, with the entries' DNs mapped by Ldap2XmlMapper.
 */
public class AttrsUtils {

	/**
	 * Searches below the entry of baseDn, in the scope of the controls, for entries whose string
	 * values match the filter: an LDAP filter of and (&amp;), or (|), not (!), presence (attr=*)
	 * and equality with * as wildcard, names and values compared ignoring case.
	 * @throws ConfigurationException if baseDn names no node of the tree
	 */
	public static NamingEnumeration<SearchResult> searchAttributes(ICfgNode cfg, String baseDn, String filter, SearchControls controls) throws ConfigurationException, NamingException {
		Ldap2XmlMapper mapper = new Ldap2XmlMapper();
		ICfgNode base = cfg;
		for (String key : mapper.toXmlPath(baseDn))
			base = base.node(key);
		List<SearchResult> results = new ArrayList<SearchResult>();
		int scope = controls.getSearchScope();
		// Object and subtree scope test the base entry itself; one-level scope tests only its
		// children.
		if (scope != SearchControls.ONELEVEL_SCOPE)
			match(mapper, base, filter, controls, results);
		// One-level and subtree scope both visit the children; searchChildren descends further
		// only for subtree.
		if (scope != SearchControls.OBJECT_SCOPE)
			searchChildren(mapper, mapper.resolveNode(baseDn), base, filter, controls, results);
		// All results are collected before the call returns, so the enumeration only walks the
		// list, and close has nothing to release.
		final Iterator<SearchResult> itr = results.iterator();
		return new NamingEnumeration<SearchResult>() {
			public boolean hasMore() { return itr.hasNext(); }
			public SearchResult next() { return itr.next(); }
			public boolean hasMoreElements() { return itr.hasNext(); }
			public SearchResult nextElement() { return itr.next(); }
			public void close() { }
		};
	}

	/**
	 * The LDAP children of a node are its children, or for a virtual level the children of these.
	 */
	protected static void searchChildren(Ldap2XmlMapper mapper, MappingNode mapNode, ICfgNode node, String filter, SearchControls controls, List<SearchResult> results) throws ConfigurationException, NamingException {
		for (String key : node.childrenNames()) {
			// Without a mapping node, each child is taken directly by its name, and its own
			// children are walked the same way.
			MappingNode childMap = mapNode != null ? mapNode.resolveChildXml(key) : null;
			List<ICfgNode> entries = mapNode != null ? mapper.resolveCfgChilds(mapNode, node, key) : Collections.singletonList(node.node(key));
			for (ICfgNode entry : entries) {
				match(mapper, entry, filter, controls, results);
				if (controls.getSearchScope() == SearchControls.SUBTREE_SCOPE)
					searchChildren(mapper, childMap, entry, filter, controls, results);
			}
		}
	}

	protected static void match(Ldap2XmlMapper mapper, ICfgNode node, String filter, SearchControls controls, List<SearchResult> results) throws NamingException {
		// Passing true makes attribute ids ignore case, so "CN" and "cn" name the same attribute.
		BasicAttributes attrs = new BasicAttributes(true);
		for (String key : node.valueNames()) {
			BasicAttribute attr = new BasicAttribute(key);
			for (ICfgValue value : node.get(key))
				if (value.getValue() instanceof String)
					attr.add(value.getValue());
			// Attributes with no string values are left out, so a presence filter on them fails.
			if (attr.size() > 0)
				attrs.put(attr);
		}
		// Trimmed because matches reads the first and last characters as the filter's parentheses.
		if (!matches(filter.trim(), attrs))
			return;
		String[] returning = controls.getReturningAttributes();
		BasicAttributes selected = attrs;
		// Null returning attributes means every attribute is kept; requested ids the node lacks
		// are skipped.
		if (returning != null) {
			selected = new BasicAttributes(true);
			for (String id : returning)
				if (attrs.get(id) != null)
					selected.put(attrs.get(id));
		}
		String dn = mapper.toLdapPath(node);
		SearchResult result = new SearchResult(dn, null, selected);
		result.setNameInNamespace(dn);
		results.add(result);
	}

	protected static boolean matches(String filter, Attributes attrs) throws NamingException {
		// Drops the outer parentheses: "(&(cn=a)(sn=b))" becomes "&(cn=a)(sn=b)".
		String body = filter.substring(1, filter.length() - 1);
		char op = body.charAt(0);
		if (op == '!')
			return !matches(body.substring(1).trim(), attrs);
		if (op == '&' || op == '|') {
			// Finds each top-level subfilter by counting parenthesis depth. For "&(cn=a)(sn=b)",
			// "(cn=a)" is tested when the depth falls back to 0. The first subfilter that decides
			// the result ends the loop: a true one under | or a false one under &.
			int depth = 0, start = 0;
			for (int i = 1; i < body.length(); i++) {
				char c = body.charAt(i);
				if (c == '(' && depth++ == 0)
					start = i;
				else if (c == ')' && --depth == 0 && matches(body.substring(start, i + 1), attrs) == (op == '|'))
					return op == '|';
			}
			// When no subfilter decides the result, & holds and | fails; this is also the result
			// with no subfilters.
			return op == '&';
		}
		int eq = body.indexOf('=');
		Attribute attr = attrs.get(body.substring(0, eq).trim());
		if (attr == null)
			return false;
		// The -1 limit keeps empty pieces, so "a*" gives ["a", ""] and the regex a.*, and a lone
		// "*" gives .* and matches any value.
		String[] parts = body.substring(eq + 1).split("\\*", -1);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
		Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// One value that matches the whole pattern is enough.
		for (NamingEnumeration<?> values = attr.getAll(); values.hasMore(); )
			if (pattern.matcher(String.valueOf(values.next())).matches())
				return true;
		return false;
	}
}
