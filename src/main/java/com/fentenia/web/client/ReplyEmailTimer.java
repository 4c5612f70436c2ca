package com.fentenia.web.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Polls the result of the reply mail the server sends in the background (the session attribute
 * "email_send_msg": {"email_sending"} while it runs, then {"succeed"|"failed", suffix}). It stops
 * once a result, no pending mail or an error comes back, and tells the user the result.
 */
class ReplyEmailTimer extends Timer {

	@Override
	public void run() {
		ServiceProvider.getInstance().getMainService().sendMailCallback(new AsyncCallback<String[]>() {
			public void onFailure(Throwable caught) {
				cancel();
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String[] result) {
				if (result != null && "email_sending".equals(result[0])) {
					return;
				}
				cancel();
				if (result == null) {
					return;
				}
				if ("succeed".equals(result[0])) {
					AppGlobal.info(AppGlobal.getAppConstants().emailSendSucceed());
				} else if ("failed".equals(result[0])) {
					AppGlobal.alert(AppGlobal.getAppConstants().emailSendFailed());
				}
			}
		});
	}
}
