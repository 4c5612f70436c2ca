/*
 * Receives each event bound through Channel.bind, together with its channel and its data.
 */
package com.valdevel.appcore.client.collaboration.channel;

import com.google.gwt.core.client.JavaScriptObject;

public interface EventListener {
	void onEvent(Channel channel, JavaScriptObject data);
}
