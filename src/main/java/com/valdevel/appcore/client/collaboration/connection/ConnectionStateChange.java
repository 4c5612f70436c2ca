package com.valdevel.appcore.client.collaboration.connection;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The previous and current state pusher-js reports on a change of its connection.
 */
public class ConnectionStateChange extends JavaScriptObject {
	protected ConnectionStateChange() {
	}

	public final ConnectionState getCurrentState() {
		return ConnectionState.fromString(current());
	}

	private native String current() /*-{
		return this.current;
	}-*/;
}
