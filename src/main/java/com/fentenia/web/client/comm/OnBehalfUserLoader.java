/*
 * Loads one page of users for the panel's on-behalf combo. It casts the paging loader's config,
 * passes it to the user service, and returns results through the callback wrapped by AppGlobal.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

class OnBehalfUserLoader extends RpcProxy {
    final TicketPanel ticketPanel;
    
    OnBehalfUserLoader(TicketPanel that) {
        ticketPanel = that;
    }

        @Override
        protected void load(Object loadConfig, AsyncCallback callback) {
            ServiceProvider.getInstance().getUserService().getUsers(
                    (PagingLoadConfig) loadConfig, 
                    AppGlobal.getAsyncCallback(callback));
        }
    }
