package com.common.client.ui;

import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * A callback whose callers only handle success. A failure whose message carries SESSION_EXPIRED
 * shows the session time-out box; any other failure is shown in an error box.
 */
public abstract class AppCallback<T> implements AsyncCallback<T> {

	public void onFailure(Throwable caught) {
		if (caught.getMessage() != null && caught.getMessage().contains("SESSION_EXPIRED")) {
			showSessionTimeout();
		} else {
			MessageBox.alert("Error", caught.getMessage() == null ? caught.toString() : caught.getMessage(), null);
		}
	}

	/**
	 * Tells the user the session has ended; closing the box reloads the page, which leads to the
	 * login.
	 */
	public static void showSessionTimeout() {
		MessageBox.alert("Session Timeout", "Your session has timed out. Please log in again.", new Listener<MessageBoxEvent>() {
			public void handleEvent(MessageBoxEvent be) {
				Window.Location.reload();
			}
		});
	}
}
