/*
 * Ticket form in a new tab that also attaches the devices picked in ticketAssetPanel.
 * submitCallback first refreshes the owner's ticket detail. It then either sends the device list
 * to the inventory service under the new ticket's ID, leaving the tab for TabTicket$52$1 to close,
 * or closes tabNewTicket at once.
 */
package com.fentenia.web.client.tech;

import com.allarel.web.client.ServiceProvider;
import com.allarel.web.client.ticket.TicketAssetPanel;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.comm.TicketPanel;

import java.util.List;

class TabTicket$52 extends TicketPanel {
    final TicketAssetPanel ticketAssetPanel;
    final TabItem tabNewTicket;
    final TabTicket this$0;
    
    public void submitCallback(Ticket ticket)
    {
        TabTicket.accessRefreshTicketDetail(this$0);
        List list = ticketAssetPanel.getDevices();
        // A null or empty list skips the inventory call and the tab closes here. With devices, the
        // tab stays open until the service replies "succeed".
        if(list != null && list.size() != 0)
        {
        	ServiceProvider.getInstance().getInventoryService().addTicketAssets(ticket.getID(), list, new TabTicket$52$1(this));
        } else {
        	HelpDesk.getMainPanel().getMainTabs().remove(tabNewTicket);
        }
        
    }

    protected void onClosingWaitingDialog()
    {
    }

    TabTicket$52(final TabTicket this$0, final long ticketId, final TicketAssetPanel ticketAssetPanel, final TabItem tabNewTicket)
    {
    	super(ticketId);
        this.this$0 = this$0;
        this.ticketAssetPanel = ticketAssetPanel;
        this.tabNewTicket = tabNewTicket;
        
    }
}
