package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class OrganizationPanel$2 extends SelectionListener<ButtonEvent>
{
  final OrganizationPanel this$0;

  OrganizationPanel$2(OrganizationPanel panel)
  {
    this.this$0 = panel; } 
  public void componentSelected(ButtonEvent ce) { OrganizationPanel.accessDeleteSelectedOrganizations(this.this$0); }

}
