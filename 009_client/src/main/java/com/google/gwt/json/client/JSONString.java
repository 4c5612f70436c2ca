/*
 * JSON string type whose stringValue always returns null, not an empty string.
 */
package com.google.gwt.json.client;

public class JSONString extends JSONValue {

	public String stringValue() {
		return null;
	}

}
