/*
 * Finishes a draft save started by the panel. Either outcome clears the panel's submitting flag
 * and closes the waiting dialog; a returned draft is kept as the panel's current draft and handed
 * to its draft hook before the ticket attachments are removed, while null shows the add-failed
 * alert.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Draft;
import com.fentenia.web.client.AppGlobal;

class DraftSaveCallback implements AsyncCallback<Draft> {
    final TicketPanel ticketPanel;
    
    DraftSaveCallback(TicketPanel that) {
        ticketPanel = that;
    }

        public void onFailure(Throwable caught) {
            AppGlobal.handleRequestException(caught);
            ticketPanel.setData("submitting", "false");
            ticketPanel.closeWaitingDialog();
        }
        public void onSuccess(Draft draft) {
            ticketPanel.setData("submitting", "false");
            ticketPanel.closeWaitingDialog();
            if (draft == null) {
                AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
            } else {
                // Holding the returned draft makes later saves reuse it, because getOrCreateDraft
                // returns the held draft and saveDraftToServer reports that one exists.
                ticketPanel._draft = draft;
                ticketPanel.saveDraftCallback(draft);
                ticketPanel.removeTicketAttachments();
            }
        }
    }
