/*
 * Loads one page of problem tickets for the panel's problem combo. It casts the paging loader's
 * config to BasePagingLoadConfig, sends it to the ticket service, and hands results back through
 * the callback wrapped by AppGlobal.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

class ProblemLoader extends RpcProxy {
    final TicketPanel ticketPanel;
    
    ProblemLoader(TicketPanel that) {
        ticketPanel = that;
    }

        @Override
        protected void load(Object loadConfig, AsyncCallback callback) {
            ServiceProvider.getInstance().getTicketService().getProblems(
                    (BasePagingLoadConfig) loadConfig, 
                    AppGlobal.getAsyncCallback(callback));
        }
    }
