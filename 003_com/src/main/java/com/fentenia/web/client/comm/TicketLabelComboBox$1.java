package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboStore;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelTicketLabel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Callback that fills the owning combo's label store from the service result, then applies any
 * value that was set before the labels arrived.
 */
class TicketLabelComboBox$1 implements AsyncCallback<ArrayList<ModelTicketLabel>> {
   final TicketLabelComboBox this$0;

   TicketLabelComboBox$1(TicketLabelComboBox box) {
      this.this$0 = box;
   }

   public void onFailure(Throwable caught) {
      AppGlobal.handleRequestException(caught);
   }

   public void onSuccess(ArrayList<ModelTicketLabel> result) {
      Iterator iterator = result.iterator();

      while(iterator.hasNext()) {
         ModelTicketLabel label = (ModelTicketLabel)iterator.next();
         TicketLabelComboBox.getLabelStore(this.this$0).add(new SimpleComboStore(label.getName(), label.getTicketLabel(), "name"));
      }

      // Applied after the loop so the pending value can match an entry that is now in the store.
      if(TicketLabelComboBox.getPendingValue(this.this$0) != null) {
         this.this$0.setSimpleValue(TicketLabelComboBox.getPendingValue(this.this$0));
      }

   }
}
