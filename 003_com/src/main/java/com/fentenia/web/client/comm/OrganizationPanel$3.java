package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.fentenia.web.client.data.ModelOrganization;

class OrganizationPanel$3 extends RowAction
{
  final OrganizationPanel this$0;

  OrganizationPanel$3(OrganizationPanel panel, String iconUrl)
  {
    super(iconUrl);
    this.this$0 = panel; } 
  public void onClick(GridEvent ge) { OrganizationPanel.accessShowEditDialog(this.this$0, ((ModelOrganization)((BeanModel)ge.getModel()).getBean()).getOrganization()); }

}
