package com.valdevel.appcore.client.collaboration.channel;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * A pusher-js channel.
 */
public class Channel extends JavaScriptObject {
	protected Channel() {
	}

	public final native String getName() /*-{
		return this.name;
	}-*/;

	public final native void bind(String eventName, EventListener listener) /*-{
		var channel = this;
		this.bind(eventName, $entry(function(data) {
			listener.@com.valdevel.appcore.client.collaboration.channel.EventListener::onEvent(Lcom/valdevel/appcore/client/collaboration/channel/Channel;Lcom/google/gwt/core/client/JavaScriptObject;)(channel, data);
		}));
	}-*/;
}
