/*
 * Static JSON entry point whose parseLenient ignores its text and returns null.
 */
package com.google.gwt.json.client;

public class JSONParser {

	public static JSONValue parseLenient(String jsonContext) {
		return null;
	}

}
