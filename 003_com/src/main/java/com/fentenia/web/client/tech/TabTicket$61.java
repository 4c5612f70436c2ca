/*
 * Reply handler that refreshes the owning TabTicket's ticket detail on any successful reply,
 * whatever the string says. Request failures go to AppGlobal.handleRequestException and refresh
 * nothing.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class TabTicket$61 implements AsyncCallback<String> {
    final TabTicket this$0;
    
    TabTicket$61(TabTicket tabticket)
    {
        this$0 = tabticket;
    }

    public void onFailure(Throwable throwable)
    {
        AppGlobal.handleRequestException(throwable);
    }

    public void onSuccess(String s)
    {
        TabTicket.accessRefreshTicketDetail(this$0);
    }
}
