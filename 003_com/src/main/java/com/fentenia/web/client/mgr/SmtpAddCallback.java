/*
 * Handles the reply to adding SMTP settings: a non-null result closes the manager's SMTP dialog
 * and shows a success notice, while null leaves it open with an alert. Request failures go to the
 * shared handler.
 */
package com.fentenia.web.client.mgr;

import com.common.client.data.SMTPSettings;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class SmtpAddCallback implements AsyncCallback<SMTPSettings>{
	final TabManage manage;
	
	SmtpAddCallback(TabManage manage){
		this.manage = manage;
	}
	
	@Override
	public void onFailure(Throwable caught){
		AppGlobal.handleRequestException(caught);
	}
	
	@Override
	public void onSuccess(SMTPSettings result){
		if(result != null){
			manage.confirmDialogSmtpSetting.setVisible(false);
			AppGlobal.info(AppGlobal.getAppConstants().smtpAddSucceed());
		}else{
			AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
		}
	}
}
