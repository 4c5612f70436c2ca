/*
 * Abstract base of the JSON types, where every isX type test returns null and no subclass shown
 * overrides any of them.
 */
package com.google.gwt.json.client;

public abstract class JSONValue {

	public JSONArray isArray() {
		return null;
	}

	public JSONBoolean isBoolean() {
		return null;
	}

	public JSONNumber isNumber() {
		return null;
	}

	public JSONObject isObject() {
		return null;
	}

	public JSONString isString() {
		return null;
	}

}
