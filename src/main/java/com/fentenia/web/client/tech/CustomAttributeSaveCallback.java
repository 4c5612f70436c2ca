/*
 * Handles the reply to saving a custom attribute. Failures go to the general request handler. A
 * null result shows the add-failed alert. A returned attribute refreshes the owning panel's
 * current page and hides the dialog.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.CustomAttribute;
import com.fentenia.web.client.AppGlobal;

class CustomAttributeSaveCallback implements AsyncCallback<CustomAttribute> {
	final CustomAttributeDialog dialog;
	CustomAttributeSaveCallback(CustomAttributeDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onFailure(Throwable throwable) {
		AppGlobal.handleRequestException(throwable);
	}

	public void onSuccess(CustomAttribute customAttribute) {
		// A null attribute is treated as a failed save.
		if( customAttribute == null ) {
			AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
		}
		else {
			dialog.panel.pagingToolBar.refresh();
			dialog.setVisible(false);
		}
	}
}
