package com.fentenia.web.client.customer;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelLogEvent;

import java.util.ArrayList;

class EventLogPanel$1 implements AsyncCallback<ArrayList<ModelLogEvent>> {
	final EventLogPanel owner;

	EventLogPanel$1(final EventLogPanel panel) {
		this.owner = panel;
	}

	public void onFailure(Throwable e) {
		AppGlobal.handleRequestException(e);
	}

	public void onSuccess(ArrayList<ModelLogEvent> result) {
		// A null or empty result adds no rows. The container was already cleared, so the list
		// stays empty.
		if ((result != null) && (result.size() > 0)) {
			for (ModelLogEvent model : result) {
				EventLogPanel.addLogRowTo(this.owner, model);
			}
		}
	}
}
