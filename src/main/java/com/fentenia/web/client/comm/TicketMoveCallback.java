/*
 * Continues a submit after temporary attachments were moved to the ticket. It closes the waiting
 * dialog opened before the move, and a returned ticket goes on to the panel's add-or-edit submit,
 * which opens the dialog again. A null result stops without an alert.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;

class TicketMoveCallback implements AsyncCallback<Ticket> {
    final TicketPanel ticketPanel;
    
    TicketMoveCallback(TicketPanel that) {
        ticketPanel = that;
    }

        public void onFailure(Throwable caught) {
            ticketPanel.closeWaitingDialog();
            AppGlobal.handleRequestException(caught);
        }
        public void onSuccess(Ticket ticket) {
            ticketPanel.closeWaitingDialog();
            if (ticket != null) {
                TicketPanel.forwardSubmitTicket(ticketPanel, ticket);
            }
        }
    }
