/*
 * Ends the creation of a ticket from a draft or reply. Both outcomes clear the submitting flag and
 * close the waiting dialog; a returned ticket goes to the panel's submitCallback, and null shows
 * the add-failed alert.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;

class DraftTicketCallback implements AsyncCallback<Ticket> {
    final TicketPanel ticketPanel;
    
    DraftTicketCallback(TicketPanel that) {
        ticketPanel = that;
    }

        public void onFailure(Throwable caught) {
            ticketPanel.setData("submitting", "false");
            ticketPanel.closeWaitingDialog();
            AppGlobal.handleRequestException(caught);
        }
        public void onSuccess(Ticket ticket) {
            ticketPanel.setData("submitting", "false");
            if (ticket != null) {
                ticketPanel.submitCallback(ticket);
            } else {
                AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
            }
            
            // Here the dialog closes only after the result is handled, while the add and edit
            // callbacks close it first.
            ticketPanel.closeWaitingDialog();
        }
    }
