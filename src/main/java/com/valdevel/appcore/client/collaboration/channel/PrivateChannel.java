package com.valdevel.appcore.client.collaboration.channel;

/**
 * A channel whose subscription the auth endpoint signs.
 */
public class PrivateChannel extends Channel {
	protected PrivateChannel() {
	}
}
