package com.fentenia.web.client.comm;

import com.google.gwt.user.client.ui.Widget;

class OrganizationPanel$7 extends ConfirmDialog
{
  final OrganizationPanel this$0;

  OrganizationPanel$7(OrganizationPanel panel, Widget widget, boolean modal, Object information)
  {
    super(widget, modal, information);
    this.this$0 = panel; } 
  protected void onSubmited() { ((OrganizationPanel$8)getInformation()).doSubmit(); }

}
