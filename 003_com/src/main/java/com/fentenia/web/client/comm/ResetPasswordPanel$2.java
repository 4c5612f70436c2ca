package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class ResetPasswordPanel$2 extends SelectionListener<ButtonEvent>
{
  final ResetPasswordPanel this$0;

  ResetPasswordPanel$2(ResetPasswordPanel panel)
  {
    this.this$0 = panel; } 
  public void componentSelected(ButtonEvent ce) { ResetPasswordPanel.accessResetPassword(this.this$0); }

}
