package com.valdevel.appcore.client.collaboration;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The user info of a presence channel member, as the auth endpoint gave it.
 */
public class Collaborator extends JavaScriptObject {
	protected Collaborator() {
	}

	public final native String sessionId() /*-{
		return this.sessionId;
	}-*/;
}
