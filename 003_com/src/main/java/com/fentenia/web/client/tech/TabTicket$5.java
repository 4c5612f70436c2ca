/*
 * Label panel for the ticket tab that turns a label pick into a change in the center area of the
 * TabTicket held in this$0. The DRAFT and SENT_MAIL links hand over to other center panels and
 * stop there. Every other label sets one grid column's visibility, refreshes the grid view, puts
 * ticketWithDetailPanel back in the center container and reloads the tickets.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.PrefPersonal.PrefTicketColumns;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.TicketLabelPanel;
import com.fentenia.web.client.comm.TicketLabelPanel$Link;

class TabTicket$5 extends TicketLabelPanel {
    final TabTicket this$0;
    
    TabTicket$5(TabTicket tabticket)
    {
        super();
        this$0 = tabticket;
    }

    protected void buildinLabelSelected()
    {
        if(getSelectedLabel() == TicketLabelPanel$Link.DRAFT)
        {
            TabTicket.accessCenterPanelTwo(this$0);
            return;
        }
        if(getSelectedLabel() == TicketLabelPanel$Link.SENT_MAIL)
        {
            TabTicket.accessCenterPanelOne(this$0);
            return;
        }
        // NON_TICKET always hides the column. Other labels show it only when the personal column
        // preferences contain "c_status"; a default PrefTicketColumns stands in when none are
        // stored.
        if(getSelectedLabel() == TicketLabelPanel$Link.NON_TICKET)
            this$0._ticketGrid.getColumnModel().getColumnById(TabTicket.getColumnNames()[3]).setHidden(true);
        else
        {
            PrefTicketColumns prefticketcolumns = AppGlobal.getPrefPersonal().getPrefAppearance().getTicketColumns();
            if(prefticketcolumns == null)
                prefticketcolumns = new PrefTicketColumns();
            this$0._ticketGrid.getColumnModel().getColumnById(TabTicket.getSortColumnNames()[3]).setHidden(!prefticketcolumns.contains("c_status"));
        }
        this$0._ticketGrid.getView().refresh(true);
        // An index below zero means another panel fills the center, so the container is cleared
        // first and holds only the ticket panel afterwards.
        if(TabTicket.getCenterContainer(this$0).indexOf(this$0.ticketWithDetailPanel) < 0)
        {
            TabTicket.getCenterContainer(this$0).removeAll();
            TabTicket.getCenterContainer(this$0).add((Widget) this$0.ticketWithDetailPanel);
        }
        this$0.reloadTickets();
    }

    protected void loadLabelsCallback()
    {
        super.loadLabelsCallback();
    }

    protected void loadLabelTickets(long l)
    {
        // Same container swap as in buildinLabelSelected, so the tickets load into the panel that
        // is on screen.
        if(TabTicket.getCenterContainer(this$0).indexOf(this$0.ticketWithDetailPanel) < 0)
        {
            TabTicket.getCenterContainer(this$0).removeAll();
            TabTicket.getCenterContainer(this$0).add((Widget) this$0.ticketWithDetailPanel);
        }
        this$0.loadLabelTickets();
    }
}
