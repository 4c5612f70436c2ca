package com.fentenia.web.client.comm;

import com.google.gwt.user.client.ui.Widget;

class ReplyEmailPanel$7 extends ConfirmDialog
{
  final ReplyEmailPanel this$0;

  ReplyEmailPanel$7(ReplyEmailPanel panel, Widget widget, boolean modal, Object information)
  {
    super(widget, modal, information);
    this.this$0 = panel; } 
  protected void onSubmited() { ((AddReplyEmailPanel)getInformation()).doSubmit(); }

}
