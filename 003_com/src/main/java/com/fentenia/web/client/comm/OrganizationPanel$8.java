package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Domain;
import com.fentenia.data.Organization;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization form (name, description, mail domains separated by commas, public), saved
 * through MainService.addOrganization, which adds a new organization and updates one that has an
 * id. This is the edit form; it closes the edit dialog once the organization is saved.
 */
class OrganizationPanel$8 extends FormPanel
{
  final OrganizationPanel this$0;
  private final Organization org;
  private TextField<String> nameField = new TextField<String>();
  private TextArea descriptionField = new TextArea();
  private TextField<String> domainField = new TextField<String>();
  private CheckBox sharedField = new CheckBox();

  OrganizationPanel$8(OrganizationPanel panel, Organization org)
  {
    this.this$0 = panel;
    this.org = org;
    setHeaderVisible(false);
    setBorders(false);
    setBodyBorder(false);
    nameField.setFieldLabel(AppGlobal.getAppConstants().name());
    nameField.setAllowBlank(false);
    add(nameField);
    descriptionField.setFieldLabel(AppGlobal.getAppConstants().labelDescription());
    add(descriptionField);
    domainField.setFieldLabel(AppGlobal.getAppConstants().domain());
    add(domainField);
    sharedField.setFieldLabel(AppGlobal.getAppConstants().txtPublic());
    add(sharedField);
    if (org != null) {
      nameField.setValue(org.getName());
      descriptionField.setValue(org.getDescription());
      StringBuilder domains = new StringBuilder();
      if (org.getDomains() != null) {
        for (Domain domain : org.getDomains()) {
          domains.append(domains.length() == 0 ? "" : ",").append(domain.getDomain());
        }
      }
      domainField.setValue(domains.toString());
      sharedField.setValue(org.shared());
    }
  }

  public void doSubmit()
  {
    if (!nameField.validate())
      return;
    Organization organization = new Organization();
    if (org != null) {
      organization.setId(org.getId());
      organization.setCustomerId(org.getCustomerId());
      organization.setGroup(org.getGroup());
    }
    organization.setName(nameField.getValue().trim());
    organization.setDescription(descriptionField.getValue());
    organization.setShared(sharedField.getValue() != null && sharedField.getValue());
    List<Domain> domains = new ArrayList<Domain>();
    String text = domainField.getValue();
    if (text != null) {
      for (String name : text.split(",")) {
        if (name.trim().length() > 0) {
          Domain domain = new Domain();
          domain.setDomain(name.trim());
          domains.add(domain);
        }
      }
    }
    organization.setDomains(domains);
    ServiceProvider.getInstance().getMainService().addOrganization(organization, new AsyncCallback<Organization>() {
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

      public void onSuccess(Organization result)
      {
        if (result == null)
          AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
        else
          submitCallback(result);
      }
    });
  }

  protected void submitCallback(Organization result) { OrganizationPanel.accessEditDialog(this.this$0).hide(); OrganizationPanel.accessLoadOrganizations(this.this$0); }

}
