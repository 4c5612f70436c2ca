/*
 * Loads subcategories for the subcategory combo, filtered by whatever the category combo holds
 * when the load starts. The category ID is written as a string property named categoryID into the
 * paging config's property map, and the config then goes to the ticket service with false as the
 * second argument.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketCategory;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelCategory;

import java.util.HashMap;
import java.util.Map;

class SubCategoryLoader extends RpcProxy {
    final TicketPanel ticketPanel;
    
    SubCategoryLoader(TicketPanel that) {
        ticketPanel = that;
    }

        @Override
        protected void load(Object loadConfig, AsyncCallback callback) {
            BeanModel category = ticketPanel._categoryCombo.getValue();
            
            // A null config becomes the first page of ten (offset 0, limit 10), the same page size
            // the combo and its loader use.
            BasePagingLoadConfig pagingLoadConfig = 
                (loadConfig == null)? new BasePagingLoadConfig(0, 10) : 
                    (BasePagingLoadConfig) loadConfig;
            Map<String, Object> properties = pagingLoadConfig.getProperties();

            // A config without a property map gets a new one, which setProperties stores back
            // below.
            if (properties == null) {
                properties = new HashMap<String, Object>();
            }
            
            // Example: a category whose ID is 12 is sent as "12"; with no category selected the
            // value "-1" is sent instead.
            if (category != null) {
                TicketCategory tc = (TicketCategory) ((ModelCategory) category.getBean()).getTicketCategory();
                properties.put("categoryID", tc.getID() + "");
            } else {
                properties.put("categoryID", "-1");
            }
            
            pagingLoadConfig.setProperties(properties);

            ServiceProvider.getInstance().getTicketService().getSubCategories(pagingLoadConfig, 
                    false, AppGlobal.getAsyncCallback(callback));
        }
    }
