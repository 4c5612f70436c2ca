/*
 * Ticket form opened in its own tab and bound to the TabTicket in this$0. When submitCallback
 * receives the ticket, it closes tabNewTicket in the main tabs and then refreshes the owner's
 * ticket detail; onClosingWaitingDialog adds nothing.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.widget.TabItem;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.comm.TicketPanel;

class TabTicket$50 extends TicketPanel {
    final TabItem tabNewTicket;
    final TabTicket this$0;

    TabTicket$50(final TabTicket this$0, long ticketId, final TabItem tabNewTicket) {
        super(ticketId);
        this.this$0 = this$0;
        this.tabNewTicket = tabNewTicket;
    }

    protected void submitCallback(Ticket ticket) {
        HelpDesk.getMainPanel().getMainTabs().remove(tabNewTicket);
        TabTicket.accessRefreshTicketDetail(this$0);
    }

    protected void onClosingWaitingDialog() {
    }
}
