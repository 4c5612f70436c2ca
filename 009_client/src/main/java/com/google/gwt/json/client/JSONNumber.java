/*
 * JSON number type whose doubleValue always yields zero, whatever it was built from.
 */
package com.google.gwt.json.client;

public class JSONNumber extends JSONValue {

	public double doubleValue() {
		return 0;
	}

}
