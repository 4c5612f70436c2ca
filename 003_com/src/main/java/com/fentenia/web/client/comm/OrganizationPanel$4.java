package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.fentenia.web.client.data.ModelOrganization;

class OrganizationPanel$4 extends RowAction
{
  final OrganizationPanel this$0;

  OrganizationPanel$4(OrganizationPanel panel, String iconUrl)
  {
    super(iconUrl);
    this.this$0 = panel; } 
  public void onClick(GridEvent ge) { OrganizationPanel.accessDeleteOrganization(this.this$0, ((ModelOrganization)((BeanModel)ge.getModel()).getBean()).getOrganization()); }

}
