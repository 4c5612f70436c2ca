package com.fentenia.web.client.comm;

import com.fentenia.data.Organization;

/**
 * The add form: an empty organization form that closes the add dialog once the organization is
 * saved.
 */
class OrganizationPanel$6 extends OrganizationPanel$8
{
  OrganizationPanel$6(OrganizationPanel panel)
  {
    super(panel, null); } 
  protected void submitCallback(Organization org) { OrganizationPanel.accessAddDialog(this.this$0).hide(); OrganizationPanel.accessLoadOrganizations(this.this$0); }

}
