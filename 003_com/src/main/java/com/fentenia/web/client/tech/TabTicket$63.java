/*
 * Receives a Customer for the owning TabTicket. The result becomes the global customer through
 * AppGlobal.setCustomer before refreshToolBar runs; a failure shows an alert with the throwable's
 * text.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;

class TabTicket$63 implements AsyncCallback<Customer> {
    final TabTicket this$0;
    
    TabTicket$63(TabTicket tabticket)
    {
        this$0 = tabticket;
    }

    public void onFailure(Throwable throwable)
    {
        AppGlobal.alert("Error:" + throwable);
    }

    public void onSuccess(Customer customer)
    {
        AppGlobal.setCustomer(customer);
        this$0.refreshToolBar();
    }
}
