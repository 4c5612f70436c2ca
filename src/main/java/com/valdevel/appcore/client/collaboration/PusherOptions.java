package com.valdevel.appcore.client.collaboration;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The options handed to pusher-js. They start as a copy of the host page's "pusherOptions" object,
 * where the page says which realtime host, port and auth endpoint to use.
 */
public class PusherOptions extends JavaScriptObject {
	protected PusherOptions() {
	}

	public static native PusherOptions createImpl() /*-{
		var options = {};
		var page = $wnd.pusherOptions || {};
		for (var key in page) {
			options[key] = page[key];
		}
		return options;
	}-*/;

	public final native void setCluster(String cluster) /*-{
		this.cluster = cluster;
	}-*/;
}
