package com.dalvelia.web.app.ihe.client.monitor;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

public class MonitorUtils {

	/**
	 * The array's items joined by commas, e.g. ["CT","MR"] gives "CT, MR" (with blank) or "CT,MR".
	 */
	public static String asCommaSeparated(JSONArray arr, boolean withBlank) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < arr.size(); i++) {
			if (i > 0) buf.append(withBlank ? ", " : ",");
			buf.append(asText(arr.get(i), withBlank));
		}
		return buf.toString();
	}

	/**
	 * The object's entries as key=value joined by commas, e.g. {"ok":2,"err":1} gives "ok=2, err=1".
	 */
	public static String asCommaSeparated(JSONObject obj, boolean withBlank) {
		StringBuilder buf = new StringBuilder();
		for (String key : obj.keySet()) {
			if (buf.length() > 0) buf.append(withBlank ? ", " : ",");
			buf.append(key).append('=').append(asText(obj.get(key), withBlank));
		}
		return buf.toString();
	}

	/**
	 * Strings without quotes, nested arrays and objects in brackets and braces, others as JSON.
	 */
	protected static String asText(JSONValue val, boolean withBlank) {
		JSONString str = val.isString();
		if (str != null) return str.stringValue();
		if (val.isArray() != null) return "[" + asCommaSeparated(val.isArray(), withBlank) + "]";
		if (val.isObject() != null) return "{" + asCommaSeparated(val.isObject(), withBlank) + "}";
		return val.toString();
	}
}
