/*
 * JSON array type whose get returns null for any index and whose size always reports zero.
 */
package com.google.gwt.json.client;

public class JSONArray extends JSONValue {

	public JSONValue get(int i) {
		return null;
	}

	public int size() {
		return 0;
	}

}
