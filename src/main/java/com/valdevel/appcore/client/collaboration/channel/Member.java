package com.valdevel.appcore.client.collaboration.channel;

import com.valdevel.appcore.client.collaboration.Collaborator;
import com.google.gwt.core.client.JavaScriptObject;

/**
 * A member of a presence channel: its id and the info the auth endpoint gave it.
 */
public class Member extends JavaScriptObject {
	protected Member() {
	}

	public final native Collaborator getInfo() /*-{
		return this.info;
	}-*/;
}
