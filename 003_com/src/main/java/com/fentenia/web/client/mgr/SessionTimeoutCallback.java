/*
 * Handles the reply to saving the session timeout: failures go to the shared error handler, and
 * the manager's dialog closes only on the reply "succeed". Any other reply leaves it open.
 */
package com.fentenia.web.client.mgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class SessionTimeoutCallback implements AsyncCallback<String>{
	final TabManage manage;
	
	SessionTimeoutCallback(TabManage manage){
		this.manage = manage;
	}
	
	@Override
	public void onFailure(Throwable caught){
		AppGlobal.handleRequestException(caught);
	}
	
	@Override
	public void onSuccess(String result){
		if("succeed".equals(result)){
			manage.dialog.setVisible(false);
		}
	}
}
