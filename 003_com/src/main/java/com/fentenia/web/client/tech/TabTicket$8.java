/*
 * Detail panel for the TabTicket's grid whose reloadTickets reloads only while the tab is visible,
 * running accessOnDetailReloaded first. A hidden tab instead gets refreshRequired and skips the
 * reload.
 */
package com.fentenia.web.client.tech;

import com.allarel.web.client.ticket.TicketWithDetailPanel;
import com.extjs.gxt.ui.client.widget.grid.Grid;

    class TabTicket$8 extends TicketWithDetailPanel {
        final TabTicket this$0;

        public void reloadTickets() {

            if(this$0.isVisible()) {
                TabTicket.accessOnDetailReloaded(this$0);
                super.reloadTickets();
            }
            else
                this$0.refreshRequired();
        }

        TabTicket$8(TabTicket ticket, Grid grid) {
            super(grid);
            this$0 = ticket;
        }
    }
