package com.fentenia.web.client.comm;

import com.fentenia.web.client.AppGlobal;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * An AsyncCallback whose failure goes to the client's common handler; callers write onSuccess.
 */
public abstract class BaseAsyncCallback<T> implements AsyncCallback<T>
{
	public void onFailure(Throwable caught)
	{
		AppGlobal.handleRequestException(caught);
	}
}
