/*
 * Reply handler for saving preferences: a null result shows an alert and leaves the dialog that
 * created it open, any other result hides that dialog, and a request failure goes to the
 * application-wide exception handler.
 */
package com.fentenia.web.client.mgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.PrefGlobal;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.ConfirmDialog;

class PreferenceApplyCallback implements AsyncCallback<PrefGlobal> {
	final ConfirmDialog creator;

	PreferenceApplyCallback(ConfirmDialog dialog) {
		this.creator = dialog;
	}

	public void onFailure(Throwable throwable) {
		AppGlobal.handleRequestException(throwable);
	}

	public void onSuccess(PrefGlobal prefGlobal) {
		if (prefGlobal == null) {
			AppGlobal.alert(AppGlobal.getAppConstants().applyPreferencesFailed());
		} else {
			this.creator.hide();
		}
	}
}
