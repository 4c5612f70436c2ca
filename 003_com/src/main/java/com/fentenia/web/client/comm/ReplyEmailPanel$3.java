package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.fentenia.web.client.data.ModelReplyEmail;

class ReplyEmailPanel$3 extends RowAction
{
  final ReplyEmailPanel this$0;

  ReplyEmailPanel$3(ReplyEmailPanel panel, String iconUrl)
  {
    super(iconUrl);
    this.this$0 = panel; } 
  public void onClick(GridEvent ge) { ReplyEmailPanel.accessShowEditDialog(this.this$0, ((ModelReplyEmail)((BeanModel)ge.getModel()).getBean()).getReplyEmail()); }

}
