/*
 * Callback form of WinEventService; the Response arrives through the AsyncCallback.
 */
package com.allarel.web.client;

import com.allarel.web.common.Response;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of WinEventService.
 */
public interface WinEventServiceAsync {
    void getEvents(WinEventLoadConfig config, AsyncCallback<Response> callback);
}
