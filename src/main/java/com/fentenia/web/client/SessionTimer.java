package com.fentenia.web.client;

import com.common.client.ui.AppCallback;
import com.google.gwt.user.client.Timer;

/**
 * Fires when the user's session timeout has passed with no server call; AppGlobal reschedules
 * it on every answered call.
 */
class SessionTimer extends Timer {

	@Override
	public void run() {
		AppCallback.showSessionTimeout();
	}
}
