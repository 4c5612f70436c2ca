/*
 * JSON boolean type whose booleanValue always yields false, whatever it was built from.
 */
package com.google.gwt.json.client;

public class JSONBoolean extends JSONValue {

	public boolean booleanValue() {
		return false;
	}

}
