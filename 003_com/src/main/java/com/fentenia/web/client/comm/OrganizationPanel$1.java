package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class OrganizationPanel$1 extends SelectionListener<ButtonEvent>
{
  final OrganizationPanel this$0;

  OrganizationPanel$1(OrganizationPanel panel)
  {
    this.this$0 = panel; } 
  public void componentSelected(ButtonEvent ce) { OrganizationPanel.accessShowAddDialog(this.this$0); }

}
