package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class ReplyEmailPanel$8 implements AsyncCallback<String>
{
  final ReplyEmailPanel this$0;

  ReplyEmailPanel$8(ReplyEmailPanel panel)
  {
    this.this$0 = panel; } 
  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

  public void onSuccess(String result)
  {
    if (!"succeed".equals(result))
      AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
    ReplyEmailPanel.accessLoadReplyEmails(this.this$0);
  }
}
