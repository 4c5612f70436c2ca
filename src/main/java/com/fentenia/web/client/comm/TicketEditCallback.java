/*
 * Ends an edit of an existing ticket. Both outcomes clear the submitting flag, letting
 * submitTicket run again, and close the waiting dialog; null shows the add-failed alert.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;

class TicketEditCallback implements AsyncCallback<Ticket> {
    final TicketPanel ticketPanel;
    
    TicketEditCallback(TicketPanel that) {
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
                // The ticket attachments are removed before submitCallback receives the saved
                // ticket.
                ticketPanel.removeTicketAttachments();
                ticketPanel.submitCallback(ticket);
            }
        }
    }
