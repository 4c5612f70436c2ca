/*
 * Message box listener holding a ticket list. When the clicked button's item ID is compared with
 * == to the literal "yes" and matches, the list goes to applyDeleteTickets with false as the flag.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;

import java.util.ArrayList;

class TabTicket$60 implements Listener<MessageBoxEvent> {
    final ArrayList tickets;
    final TabTicket this$0;
    
    TabTicket$60(TabTicket tabticket, ArrayList arraylist)
    {
        this$0 = tabticket;
        tickets = arraylist;
    }

    public void handleEvent(MessageBoxEvent messageboxevent)
    {
        if(messageboxevent.getButtonClicked().getItemId() == "yes")
        {
            this$0.applyDeleteTickets(tickets, false);
        }
    }
}
