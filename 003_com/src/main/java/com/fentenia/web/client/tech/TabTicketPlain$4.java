package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

    class TabTicketPlain$4 implements AsyncCallback<String> {
        final TabTicketPlain this$0;

        public void onFailure(Throwable ex) {
            AppGlobal.handleRequestException(ex);
        }

        /**
         * The reply string is ignored. Any success reloads the list, and that reload also
         * refreshes the toolbar.
         */
        public void onSuccess(String value) {
            this$0.reloadTickets();
        }

        TabTicketPlain$4(TabTicketPlain plain) {
            this$0 = plain;
        }
    }
