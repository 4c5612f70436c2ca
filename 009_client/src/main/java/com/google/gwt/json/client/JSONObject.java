/*
 * JSON object type whose get returns null for any key and whose keySet returns null rather than an
 * empty set.
 */
package com.google.gwt.json.client;

import java.util.Set;

public class JSONObject extends JSONValue {

	public JSONValue get(String string) {
		return null;
	}

	public Set<String> keySet() {
		return null;
	}

}
