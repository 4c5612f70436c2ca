/*
 * Clears the subcategory combo whenever the category selection changes, so a subcategory chosen
 * under the previous category cannot stay selected; the next subcategory load then sends the newly
 * selected category's ID.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;

class CategorySelectionListener extends SelectionChangedListener<BeanModel> {
    final TicketPanel ticketPanel;
    
    CategorySelectionListener(TicketPanel that) {
        ticketPanel = that;
    }

        @Override
        public void selectionChanged(SelectionChangedEvent<BeanModel> se) {
            ticketPanel._subCategoryCombo.clear();
        }
    }
