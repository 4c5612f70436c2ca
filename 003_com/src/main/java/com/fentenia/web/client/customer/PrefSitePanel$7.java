package com.fentenia.web.client.customer;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Attach;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;

/**
 * Receives the attachments from an upload and hands the first one's name to the panel.
 */
class PrefSitePanel$7 implements AsyncCallback<ArrayList<Attach>> {
	final PrefSitePanel panel;

	PrefSitePanel$7(PrefSitePanel prefSitePanel) {
		panel = prefSitePanel;
	}

	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	public void onSuccess(ArrayList<Attach> attaches) {

		// An empty list does nothing. Only null is reported as an upload failure, and any entries
		// after the first are ignored.
		if (attaches != null && attaches.size() > 0) {
			Attach attach = attaches.get(0);
			PrefSitePanel.setUploadedFile(panel, attach.getName());
		} else if (attaches == null) {
			AppGlobal.alert(AppGlobal.getAppConstants()
					.uploadFileFailed());
		}
	}
}
