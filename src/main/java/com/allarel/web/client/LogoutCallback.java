package com.allarel.web.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * A callback of the inventory services: the result goes to doSuccess, a failure to doFailure,
 * which by default reports it the help desk's way (an expired session leads back to the sign-in).
 */
public abstract class LogoutCallback<T> implements AsyncCallback<T> {

	public void onSuccess(T result) {
		doSuccess(result);
	}

	public void onFailure(Throwable caught) {
		doFailure(caught);
	}

	public abstract void doSuccess(T result);

	public void doFailure(Throwable caught) {
		com.fentenia.web.client.AppGlobal.handleRequestException(caught);
	}
}
