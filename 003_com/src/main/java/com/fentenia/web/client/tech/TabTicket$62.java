/*
 * Reply handler whose failure text is deleteFailed. On "succeed" it refreshes the ticket detail,
 * clears the detail content by passing null, then calls TabTicket.accessLoadCustomerFromUrl. Other
 * replies show the alert, and failures go to handleRequestException.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class TabTicket$62 implements AsyncCallback<String> {
    final TabTicket this$0;
    
    TabTicket$62(TabTicket tabticket)
    {
        this$0 = tabticket;
    }

    public void onFailure(Throwable throwable)
    {
        AppGlobal.handleRequestException(throwable);
    }

    public void onSuccess(String s)
    {
        if("succeed".equals(s))
        {
            TabTicket.accessRefreshTicketDetail(this$0);
            this$0.ticketWithDetailPanel.refreshDetailContent(null);
            TabTicket.accessLoadCustomerFromUrl(this$0);
        } else
        {
            AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
        }
    }
}
