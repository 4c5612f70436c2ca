package com.fentenia.web.client.comm;

import com.fentenia.web.client.AppGlobal;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * A callback whose failures are reported the help desk's way; the result goes to handleSuccess.
 */
public abstract class AsyncCallbackImpl<T> implements AsyncCallback<T> {

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(T result) {
		handleSuccess(result);
	}

	protected abstract void handleSuccess(T result);
}
