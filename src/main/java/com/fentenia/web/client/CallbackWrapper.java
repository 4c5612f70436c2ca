package com.fentenia.web.client;

import com.common.client.ui.AppCallback;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Wraps a callback for AppGlobal.getAsyncCallback: an answer restarts the session timer, a
 * failure is shown through AppGlobal.handleRequestException (an AppCallback shows its own) and
 * then passed on as well (a loader's callback must hear of it to end its load).
 */
class CallbackWrapper implements AsyncCallback {

	private AsyncCallback _callback;

	CallbackWrapper(AsyncCallback callback) {
		_callback = callback;
	}

	public void onFailure(Throwable caught) {
		if (!(_callback instanceof AppCallback)) {
			AppGlobal.handleRequestException(caught);
		}
		_callback.onFailure(caught);
	}

	public void onSuccess(Object result) {
		AppGlobal.refreshSessionTimer();
		_callback.onSuccess(result);
	}
}
