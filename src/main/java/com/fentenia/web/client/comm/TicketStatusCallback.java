/*
 * Fills the panel's status combo with the statuses returned by the ticket service. Default
 * statuses with IDs 0 to 3 are shown with the localized open, on-hold, solved and closed labels.
 * After each status is added, an edited ticket's status is set as the combo value unless the panel
 * is in type 1. A null list leaves the combo empty, and failures go to the request handler.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboStore;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketStatus;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;

class TicketStatusCallback implements AsyncCallback<ArrayList<TicketStatus>> {
    final TicketPanel ticketPanel;
    
    TicketStatusCallback(TicketPanel that) {
        ticketPanel = that;
    }

    public void onFailure(Throwable caught) {
        AppGlobal.handleRequestException(caught);
    }
    public void onSuccess(ArrayList<TicketStatus> statuses) {
        if (statuses == null) {
            return;
        }
        
        for (TicketStatus status : statuses) {
            String statusName = status.getName();
            // Only default statuses are renamed; a default status with any other ID, and every
            // non-default status, keeps the name from the server.
            if (status.isDefault()) {
                switch (status.getID()) {
                case 0:
                    statusName = AppGlobal.getAppConstants().statusOpen();
                    break;
                case 1:
                    statusName = AppGlobal.getAppConstants().statusOnhold();
                    break;
                case 2:
                    statusName = AppGlobal.getAppConstants().statusSolved();
                    break;
                case 3:
                    statusName = AppGlobal.getAppConstants().statusClosed();
                    break;
                }
            }
            SimpleComboStore<TicketStatus> store = new SimpleComboStore<TicketStatus>(
                    statusName, status, "status");
            ticketPanel._statusCombo.getStore().add(store);
            // In type 1 no status is selected, so getTicket leaves the new ticket's status unset.
            if (ticketPanel._ticket != null && TicketPanel.getTicketType(ticketPanel) != 1L) {
                ticketPanel._statusCombo.setSimpleValue(ticketPanel._ticket.getStatus());
            }
        }
    }
}
