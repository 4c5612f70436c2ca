/*
 * Closes its GuideSmtpDialog and calls refresh on the dialog's owner after a successful save. A
 * failed save goes to the shared request error handler and leaves the dialog open.
 */
package com.fentenia.web.client.customer;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class GuideSmtpDialogSaveCallback implements AsyncCallback<Void> {
    final GuideSmtpDialog dialog;

    GuideSmtpDialogSaveCallback(GuideSmtpDialog dialog) {
        this.dialog = dialog;
    }

    public void onFailure(Throwable throwable) {
        AppGlobal.handleRequestException(throwable);
    }

    @Override
    public void onSuccess(Void o) {
        dialog.setVisible(false);
        dialog.owner.refresh();
    }
}
