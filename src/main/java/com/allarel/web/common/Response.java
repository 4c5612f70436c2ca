/*
 * Carries the outcome of a server call: a success flag, an optional Serializable result value and
 * a message, each set and read on its own through plain accessors.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class Response implements Serializable {
	private boolean _successful;
	private Serializable _value;
	private String _message;

	public boolean isSuccessful() {
		return _successful;
	}

	public void setSuccessful(boolean successful) {
		_successful = successful;
	}

	public Object getValue() {
		return _value;
	}

	public void setValue(Serializable value) {
		_value = value;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}
	
}
