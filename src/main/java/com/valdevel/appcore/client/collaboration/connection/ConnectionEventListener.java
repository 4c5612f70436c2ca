/*
 * Callback that receives each change of the realtime connection's state.
 */
package com.valdevel.appcore.client.collaboration.connection;

public interface ConnectionEventListener {
	void onConnectionStateChange(ConnectionStateChange state);
}
