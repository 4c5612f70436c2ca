/*
 * Callback for a channel subscription that went through, handed that channel.
 */
package com.valdevel.appcore.client.collaboration.channel;

public interface SubscriptionSucceededListener {
	void onSucceed(Channel channel);
}
