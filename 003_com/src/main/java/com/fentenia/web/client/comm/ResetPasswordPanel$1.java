package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class ResetPasswordPanel$1 implements AsyncCallback<String[]>
{
  final ResetPasswordPanel this$0;

  ResetPasswordPanel$1(ResetPasswordPanel panel)
  {
    this.this$0 = panel; } 
  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

  public void onSuccess(String[] result)
  {
    if ((result == null) || (result.length != 2))
      this.this$0.submitCallback(null);
    else
      this.this$0.buildForm(result[0], Long.parseLong(result[1]), null);
  }
}
