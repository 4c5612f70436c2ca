package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

class OrganizationPanel$10 implements AsyncCallback<String>
{
  final OrganizationPanel this$0;

  OrganizationPanel$10(OrganizationPanel panel)
  {
    this.this$0 = panel; } 
  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

  public void onSuccess(String result)
  {
    if (!"succeed".equals(result))
      AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
    OrganizationPanel.accessLoadOrganizations(this.this$0);
  }
}
