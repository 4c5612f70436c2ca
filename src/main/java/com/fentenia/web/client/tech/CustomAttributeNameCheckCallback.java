/*
 * Handles the reply to a custom attribute save that checks for duplicate names. A duplicate-name
 * error or a null result shows an alert. Any other failure goes to the general request handler. A
 * returned attribute refreshes the owning panel's page and hides the dialog.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.CustomAttribute;
import com.fentenia.web.client.AppGlobal;

class CustomAttributeNameCheckCallback implements AsyncCallback<CustomAttribute> {
	final CustomAttributeDialog dialog;
	CustomAttributeNameCheckCallback(CustomAttributeDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onFailure(Throwable throwable) {
		// The exception message must match exactly; the alert template's _WHAT_ placeholder is
		// filled with the localized attribute label.
		if( "Custom_attribute_name_exists".equals(throwable.getMessage()) ) {
			AppGlobal.alert(AppGlobal.getAppConstants().whatExists()
					.replace("_WHAT_", AppGlobal.getAppConstants().txtCustomAttribute()));
		}
		else {
			AppGlobal.handleRequestException(throwable);
		}
	}


	public void onSuccess(CustomAttribute customAttribute) {
		if( customAttribute == null ) {
			AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
		}
		else {
			dialog.panel.pagingToolBar.refresh();
			dialog.setVisible(false);
		}
	}
}
