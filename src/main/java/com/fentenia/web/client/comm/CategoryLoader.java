/*
 * Loads one page of ticket categories for the panel's category combo. The paging config from the
 * combo's loader is passed to the ticket service with false as the second argument, and the result
 * returns through the callback wrapped by AppGlobal.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

class CategoryLoader extends RpcProxy {
    final TicketPanel ticketPanel;
    
    CategoryLoader(TicketPanel that) {
        ticketPanel = that;
    }

        @Override
        protected void load(Object loadConfig, AsyncCallback callback) {
            // The cast holds because the BasePagingLoader built in createCategoryCombos hands this
            // proxy a paging config.
            PagingLoadConfig pagingLoadConfig = (PagingLoadConfig) loadConfig;
            ServiceProvider.getInstance().getTicketService().getCategories(pagingLoadConfig, 
                    false, AppGlobal.getAsyncCallback(callback));
        }
    }
