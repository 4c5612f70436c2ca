/*
 * Handles the reply to updating SMTP settings: unlike the add path, the SMTP dialog closes on any
 * reply that arrives. Only the string "succeed" gives a success notice; anything else raises an
 * alert.
 */
package com.fentenia.web.client.mgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class SmtpUpdateCallback implements AsyncCallback<String>{
	final TabManage manage;
	
	SmtpUpdateCallback(TabManage manage){
		this.manage = manage;
	}

	@Override
	public void onFailure(Throwable caught){
		AppGlobal.handleRequestException(caught);
	}
	
	@Override
	public void onSuccess(String result){
		manage.confirmDialogSmtpSetting.setVisible(false);
		if("succeed".equals(result)){
			AppGlobal.info(AppGlobal.getAppConstants().updateSucceed());
		}else{
			AppGlobal.alert(AppGlobal.getAppConstants().updateSmtpFailed());
		}
	}
}
