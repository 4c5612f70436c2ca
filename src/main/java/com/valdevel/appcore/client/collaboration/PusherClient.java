package com.valdevel.appcore.client.collaboration;

import com.valdevel.appcore.client.collaboration.channel.Channel;
import com.valdevel.appcore.client.collaboration.channel.PresenceChannel;
import com.valdevel.appcore.client.collaboration.channel.PrivateChannel;
import com.valdevel.appcore.client.collaboration.connection.ConnectionEventListener;
import com.google.gwt.core.client.JavaScriptObject;

/**
 * The pusher-js client ($wnd.Pusher, loaded by the host page). Channel names carry pusher's
 * prefixes ("private-", "presence-"), which choose the kind of channel.
 */
public class PusherClient extends JavaScriptObject {
	private static PusherClient instance;

	protected PusherClient() {
	}

	/**
	 * One connection per page: later calls return the first client.
	 */
	public static PusherClient getInstance(String applicationKey, PusherOptions options) {
		if (instance == null) {
			instance = create(applicationKey, options);
		}
		return instance;
	}

	private static native PusherClient create(String applicationKey, PusherOptions options) /*-{
		return new $wnd.Pusher(applicationKey, options);
	}-*/;

	public final native void addConnectionEventListener(ConnectionEventListener listener) /*-{
		this.connection.bind('state_change', $entry(function(states) {
			listener.@com.valdevel.appcore.client.collaboration.connection.ConnectionEventListener::onConnectionStateChange(Lcom/valdevel/appcore/client/collaboration/connection/ConnectionStateChange;)(states);
		}));
	}-*/;

	public final native Channel subscribe(String channelName) /*-{
		return this.subscribe(channelName);
	}-*/;

	public final native PrivateChannel subscribePrivate(String channelName) /*-{
		return this.subscribe(channelName);
	}-*/;

	public final native PresenceChannel subscribePresence(String channelName) /*-{
		return this.subscribe(channelName);
	}-*/;
}
