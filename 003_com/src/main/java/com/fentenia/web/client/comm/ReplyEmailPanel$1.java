package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class ReplyEmailPanel$1 extends SelectionListener<ButtonEvent>
{
  final ReplyEmailPanel this$0;

  ReplyEmailPanel$1(ReplyEmailPanel panel)
  {
    this.this$0 = panel; } 
  public void componentSelected(ButtonEvent ce) { ReplyEmailPanel.accessShowEditDialog(this.this$0, null); }

}
