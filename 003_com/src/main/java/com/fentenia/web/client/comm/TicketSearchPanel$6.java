package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboStore;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketStatus;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Callback for getAllTicketStatuses that appends each status to the panel's status combo.
 * loadStatuses clears the store first, so repeated loads don't duplicate entries.
 */
class TicketSearchPanel$6 implements AsyncCallback<ArrayList<TicketStatus>> {
   final TicketSearchPanel panel;

   TicketSearchPanel$6(TicketSearchPanel searchPanel) {
      this.panel = searchPanel;
   }

   public void onFailure(Throwable caught) {
      AppGlobal.handleRequestException(caught);
   }

   public void onSuccess(ArrayList<TicketStatus> result) {
      // A null result leaves the store empty and raises no error.
      if(result != null) {
         Iterator iterator = result.iterator();

         while(iterator.hasNext()) {
            TicketStatus status = (TicketStatus)iterator.next();
            String name = status.getName();
            // Only default statuses with IDs 0 to 3 get localized names. Custom statuses keep the
            // server's name.
            if(status.isDefault()) {
               switch((int)status.getID()) {
               case 0:
                  name = AppGlobal.getAppConstants().statusOpen();
                  break;
               case 1:
                  name = AppGlobal.getAppConstants().statusOnhold();
                  break;
               case 2:
                  name = AppGlobal.getAppConstants().statusSolved();
                  break;
               case 3:
                  name = AppGlobal.getAppConstants().statusClosed();
               }
            }

            SimpleComboStore store = new SimpleComboStore(name, status, "status");
            TicketSearchPanel.getStatusCombo(this.panel).getStore().add(store);
         }
      }

   }
}
