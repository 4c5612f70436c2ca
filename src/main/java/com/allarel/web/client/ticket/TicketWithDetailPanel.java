/*
 * Subclasses the shared ticket-with-detail panel so that it builds this package's
 * TicketDetailTabPanel, with the detail panel's hooks routed back to this list panel.
 */
package com.allarel.web.client.ticket;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;

public class TicketWithDetailPanel extends com.fentenia.web.client.comm.TicketWithDetailPanel {
    public TicketWithDetailPanel(Grid<BeanModel> ticketGrid) {
        super(ticketGrid);
    }

    @Override
    protected TicketDetailTabPanel createTicketDetailTabPanel() {
        // The anonymous detail panel forwards its update, problem-creation and ticket-count hooks
        // to this outer panel, so saving, linking or creating a problem reloads the ticket list.
        return new TicketDetailTabPanel(false) {
            @Override
            protected void updateTicketCallback() {
                TicketWithDetailPanel.this.reloadTickets();
            }

            @Override
            protected void clickOnNumTickets(User currentUser) {
                TicketWithDetailPanel.this.clickOnNumTickets(currentUser);
            }

            @Override
            protected void createProblemCallback(Ticket _ticket) {
                // reload the ticket list
                TicketWithDetailPanel.this.reloadTickets();
            }
        };
    }
}
