package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Customer;
import com.fentenia.web.client.AppGlobal;

class ResetPasswordPanel$3 implements AsyncCallback<Customer>
{
  final ResetPasswordPanel this$0;

  ResetPasswordPanel$3(ResetPasswordPanel panel)
  {
    this.this$0 = panel; } 
  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); } 
  public void onSuccess(Customer customer) { this.this$0.submitCallback(customer); }

}
