package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelOrganization;

import java.util.ArrayList;

class OrganizationPanel$5 implements AsyncCallback<ArrayList<ModelOrganization>>
{
  final OrganizationPanel this$0;

  OrganizationPanel$5(OrganizationPanel panel)
  {
    this.this$0 = panel; } 
  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

  public void onSuccess(ArrayList<ModelOrganization> result)
  {
    if ((result == null) || (result.size() <= 0)) return;
    ListLoadResult loadResult = new BeanModelReader().read(null, result);
    OrganizationPanel.accessGrid(this.this$0).getStore().add(loadResult.getData());
  }
}
