/*
 * Ends a new-ticket or reply add. Both outcomes clear the submitting flag, which lets submitTicket
 * run again, and close the waiting dialog; a null ticket shows the add-failed alert, otherwise the
 * saved ticket goes to the panel's submitCallback.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;

class TicketAddCallback implements AsyncCallback<Ticket> {
    final TicketPanel ticketPanel;
    
    TicketAddCallback(TicketPanel that) {
        ticketPanel = that;
    }

        public void onFailure(Throwable caught) {
            AppGlobal.handleRequestException(caught);
            ticketPanel.setData("submitting", "false");
            ticketPanel.closeWaitingDialog();
        }
        public void onSuccess(Ticket ticket) {
            ticketPanel.setData("submitting", "false");
            ticketPanel.closeWaitingDialog();
            if (ticket == null) {
                AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
            } else {
                ticketPanel.submitCallback(ticket);
            }
        }
    }
