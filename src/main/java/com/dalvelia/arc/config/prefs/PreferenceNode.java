/*
 * Adapts a java.util.prefs.Preferences node to the ICfgNode interface, so configuration code can
 * read, write and walk a preferences tree. Each wrapper holds one preferences node and the wrapper
 * that created it, and node(key) builds a new child wrapper each time it is called. Value reads
 * and writes pass straight to Preferences. A checked BackingStoreException is printed and then
 * rethrown unchecked by every method that catches it except sync. The attribute map lives only in
 * the wrapper and is never written to the preferences store.
 */
package com.dalvelia.arc.config.prefs;

import com.dalvelia.config.nodes.ICfgNode;
import com.dalvelia.config.nodes.ICfgValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferenceNode implements ICfgNode {

	/**
	 * Set by the constructor; a wrapper built directly with a null parent is a root for parent().
	 */
	protected PreferenceNode parent;
	protected Preferences pref;
	/**
	 * Starts as an empty map so getAttributes never returns null until setAttributes is given
	 * null.
	 */
	protected Map<String, String> attributes = new HashMap<String, String>(0);

	public PreferenceNode(Preferences pref, PreferenceNode parent) {
		this.pref= pref;
		this.parent = parent;
	}

	@Override
	public String getKey() {
		return pref.name();
	}

	@Override
	public String[] childrenNames() {
		try {
			return pref.childrenNames();
		} catch (BackingStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String[] valueNames() {
		try {
			return pref.keys();
		} catch (BackingStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean nodeExists(String key) {
		try {
			return pref.nodeExists(key);
		} catch (BackingStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public ICfgNode node(String key) {
		// Preferences.node creates the child if it is absent, and each call here makes a fresh
		// wrapper, so two calls with one key give two distinct objects over the same preferences
		// node.
		return new PreferenceNode(pref.node(key), this);
	}

	public ICfgNode resolve(String link) {
		return null;
	}

	@Override
	public PreferenceNode parent() {
		return parent;
	}

	@Override
	public String get(String key, String def) {
		return pref.get(key, def);
	}

	/**
	 * The hierarchical flag is ignored, so lookup never falls back to parent nodes.
	 */
	public String get(String key, String def, boolean hierarchical) {
		return get(key, def);
	}

	public int getInt(String key, int def) {
		return pref.getInt(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return pref.getBoolean(key, def);
	}

	public byte[] getByteArray(String key, byte[] def) {
		return pref.getByteArray(key, def);
	}

	public void put(String key, String val) {
		pref.put(key, val);
	}

	public void putInt(String key, int val) {
		pref.putInt(key, val);
	}

	public void putBoolean(String key, boolean val) {
		pref.putBoolean(key, val);
	}

	public void putByteArray(String key, byte[] val) {
		pref.putByteArray(key, val);
	}

	public void removeNode() {
		// A store failure here is rethrown unchecked, so the caller can tell that the removal did not
		// take effect.
		try {
			pref.removeNode();
		} catch (BackingStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void remove(String key) {
		pref.remove(key);
	}

	/**
	 * Unlike flush, a store failure here is only printed and the call returns normally.
	 */
	public void sync() {
		try {
			pref.sync();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pushes pending changes to the backing store; a failure is rethrown unchecked.
	 */
	public void flush() {
		try {
			pref.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public boolean hasKey(String path) {
		return false;
	}

	public Iterator<String> getValueKeys() {
		return null;
	}

	public <T extends ICfgNode> T getConfig(String path) {
		return null;
	}

	public <T extends ICfgNode> List<T> getConfigsByClass(String cls) {
		return null;
	}

	public String getString(String path) {
		return null;
	}

	@Override
	public void put(String key, ICfgNode val) {
	}

	@Override
	public void put(String key, ICfgValue val) {
	}

	public String toJSONString() {
		return null;
	}

	@Override
	public List<ICfgValue> get(String key) {
		return null;
	}

	@Override
	public String getCls() {
		return null;
	}

	@Override
	public void setAttributes(Map<String, String> attributes) {
		// Keeps the given map itself rather than a copy, so later changes by the caller show
		// through getAttributes.
		this.attributes = attributes;
	}

	@Override
	public Map<String, String> getAttributes() {
		return this.attributes;
	}

}
