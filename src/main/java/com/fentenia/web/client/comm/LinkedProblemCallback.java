/*
 * Shows an edited ticket's linked problem in the panel's problem combo without a search. The
 * fetched ticket summary is wrapped in a ModelTicket, turned into a BeanModel by a
 * BeanModelReader, made the store's only entry and selected. A null ticket triggers the
 * get-ticket-failed alert, and failures go to the request handler.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelTicket;

import java.util.ArrayList;
import java.util.List;

class LinkedProblemCallback implements AsyncCallback<Ticket> {
    final TicketPanel ticketPanel;
    
    LinkedProblemCallback(TicketPanel that) {
        ticketPanel = that;
    }

    public void onFailure(Throwable caught) {
        AppGlobal.handleRequestException(caught);
    }
    public void onSuccess(Ticket ticket) {
        if (ticket != null) {
            // Clearing the store first leaves the fetched problem as the only entry, so getAt(0)
            // below returns it.
            ticketPanel._problemCombo.getStore().removeAll();
            ModelTicket mt = new ModelTicket();
            mt.setTicket(ticket);
            BeanModelReader reader = new BeanModelReader();
            List<Object> data = new ArrayList<Object>();
            data.add(mt);
            // The reader wraps the ModelTicket as a BeanModel, the type the combo's store holds.
            ListLoadResult tickets = reader.read(null, data);
            ticketPanel._problemCombo.getStore().add(tickets.getData());
            ticketPanel._problemCombo.setValue(ticketPanel._problemCombo.getStore().getAt(0));
        } else {
            AppGlobal.alert(AppGlobal.getAppConstants().getTicketFailed());
        }
    }
}
