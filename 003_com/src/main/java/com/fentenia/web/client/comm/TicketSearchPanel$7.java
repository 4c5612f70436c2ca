package com.fentenia.web.client.comm;

import com.fentenia.data.TicketView;
import com.fentenia.web.client.HelpDesk;

/**
 * After a ticket view is saved, refreshes the main panel's ticket views menu and hides the dialog
 * that holds this panel.
 */
class TicketSearchPanel$7 extends AddTicketViewPanel {
   final TicketSearchPanel panel;

   TicketSearchPanel$7(TicketSearchPanel searchPanel, TicketView view) {
      super(view);
      this.panel = searchPanel;
   }

   protected void submitCallback(TicketView view) {
      HelpDesk.getMainPanel().refreshTicketViewsMenu();
      // Hides the dialog stored by showAddTicketViewDialog instead of creating a new one.
      TicketSearchPanel.getConfirmDialog(this.panel).setVisible(false);
   }
}
