package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.fentenia.data.TicketCategory;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the answer to a confirmation box. Only the "yes" button starts the removal; any other
 * button leaves the categories as they are.
 */
class CategoryPanel$2$1 implements Listener<MessageBoxEvent> {
    final CategoryPanel$2 this$1;
    
    CategoryPanel$2$1(final CategoryPanel$2 this$1) {
        this.this$1 = this$1;
    }
    
    public void handleEvent(final MessageBoxEvent be) {
        if ("yes".equals(be.getButtonClicked().getItemId())) {
            final ArrayList<TicketCategory> list = new ArrayList<TicketCategory>();
            // Every checked row in the category grid goes into one removeCategory call. No size
            // check is made, so an empty selection still sends an empty list.
            final List<BeanModel> sel = (List<BeanModel>)CategoryPanel.getCategoryGrid(this.this$1.this$0).getSelectionModel().getSelectedItems();
            for (final BeanModel bm : sel) {
                final ModelCategory mc = (ModelCategory)bm.getBean();
                list.add((TicketCategory)mc.getTicketCategory());
            }
            ServiceProvider.getInstance().getTicketService().removeCategory(list, new CategoryPanel$2$1$1(this));
        }
    }
}
