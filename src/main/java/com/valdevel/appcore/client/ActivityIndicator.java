package com.valdevel.appcore.client;

/**
 * A widget that shows that a server call is running.
 */
public interface ActivityIndicator {
	void onBusy();

	void onIdle();
}
