/*
 * Reply handler for a TabTicket request whose failure text is unreportSpamFailed. Only the exact
 * reply "succeed" refreshes the ticket detail; any other string shows that alert, and a request
 * failure goes to AppGlobal.handleRequestException.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class TabTicket$57 implements AsyncCallback<String> {
    final TabTicket this$0;
    
    TabTicket$57(TabTicket tabticket)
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
        } else
        {
            AppGlobal.alert(AppGlobal.getAppConstants().unreportSpamFailed());
        }
    }
}
