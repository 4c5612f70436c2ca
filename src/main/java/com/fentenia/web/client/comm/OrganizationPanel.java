package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.CheckColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.fentenia.data.Organization;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelOrganization;

import java.util.ArrayList;
import java.util.List;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.Domain;

public class OrganizationPanel extends ContentPanel
{
  private Grid<BeanModel> grid;

  private ConfirmDialog confirmDialogAddOrganization;

  private ConfirmDialog confirmDialogEditOrganization;

  public OrganizationPanel()
  {
    this.setLayout(new FitLayout());
    this.setHeaderVisible(false);

    ToolBar toolBar = new ToolBar();
    setTopComponent(toolBar);

    Button addBtn = new Button(AppGlobal.getAppConstants().txtAdd(), new OrganizationPanel$1(this));
    addBtn.setIconStyle("icon-btn-add");
    toolBar.add(addBtn);

    Button deleteBtn = new Button(AppGlobal.getAppConstants().txtRemove(), new OrganizationPanel$2(this));
    deleteBtn.setIconStyle("icon-btn-remove");
    toolBar.add(deleteBtn);

    List columns = new ArrayList();
    CheckBoxSelectionModel sm = new CheckBoxSelectionModel();
    columns.add(sm.getColumn());

    columns.add(new ColumnConfig("name", AppGlobal.getAppConstants().name(), 100));
    columns.add(new ColumnConfig("description", AppGlobal.getAppConstants().labelDescription(), 200));
    columns.add(new ColumnConfig("domain", AppGlobal.getAppConstants().domain(), 120));
    columns.add(new ColumnConfig("group", AppGlobal.getAppConstants().labelGroupName(), 100));
    columns.add(new CheckColumnConfig("shared", AppGlobal.getAppConstants().txtPublic(), 60));

    OrganizationPanel$3 editAction = new OrganizationPanel$3(this, "./img/hd/icon_edit.gif");
    columns.add(editAction);

    OrganizationPanel$4 deleteAction = new OrganizationPanel$4(this, "./img/hd/icon_delete.gif");
    columns.add(deleteAction);

    ListStore store = new ListStore();
    ColumnModel customerCM = new ColumnModel(columns);
    grid = new Grid(store, customerCM);
    grid.setSelectionModel(sm);

    grid.addPlugin(sm);
    grid.addPlugin(editAction);
    grid.addPlugin(deleteAction);

    this.add(grid);
    loadOrganizations();
  }

  private void loadOrganizations()
  {
    grid.getStore().removeAll();
    ServiceProvider.getInstance().getMainService().getOrganizations(new OrganizationPanel$5(this));
  }

  private void showAddDialog()
  {
    OrganizationPanel$6 okListener = new OrganizationPanel$6(this);
    confirmDialogAddOrganization = new OrganizationPanel$7(this, okListener, true, okListener);
    confirmDialogAddOrganization.setAutoWidth(false);
    confirmDialogAddOrganization.setWidth(600);

    confirmDialogAddOrganization.setHeading(AppGlobal.getAppConstants().txtAdd());
    confirmDialogAddOrganization.show();
  }

  private void showEditDialog(final Organization org)
  {
    OrganizationPanel$8 okListener = new OrganizationPanel$8(this, org);
    confirmDialogEditOrganization = new OrganizationPanel$9(this, okListener, true, okListener);
    confirmDialogEditOrganization.setAutoWidth(false);
    confirmDialogEditOrganization.setWidth(600);

    confirmDialogEditOrganization.setHeading(AppGlobal.getAppConstants().txtEdit());
    confirmDialogEditOrganization.show();
  }

  private void deleteOrganization(Organization org)
  {
    ArrayList orgs = new ArrayList();
    orgs.add(org);
    deleteOrganizations(orgs);
  }

  private void deleteOrganizations(ArrayList<Organization> orgs) {
    if ((orgs == null) || (orgs.size() == 0))
      return;
    if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
      return;
    }
    ServiceProvider.getInstance().getMainService().deleteOrganizations(orgs, new OrganizationPanel$10(this));
  }

  private void deleteSelectedOrganizations()
  {
    List<BeanModel> models = (List)grid.getSelectionModel().getSelectedItems();
    if ((models == null) || (models.size() <= 0)) {
      return;
    }
    ArrayList orgs = new ArrayList();
    for (BeanModel model : models) {
      orgs.add(((ModelOrganization)model.getBean()).getOrganization());
    }

    deleteOrganizations(orgs);
  }

  // Accessors used by the panel's listener and callback classes.

  static void accessShowAddDialog(OrganizationPanel panel)
  {
    panel.showAddDialog();
  }

  static void accessDeleteSelectedOrganizations(OrganizationPanel panel)
  {
    panel.deleteSelectedOrganizations();
  }

  static void accessShowEditDialog(OrganizationPanel panel, Organization org)
  {
    panel.showEditDialog(org);
  }

  static void accessDeleteOrganization(OrganizationPanel panel, Organization org)
  {
    panel.deleteOrganization(org);
  }

  static Grid accessGrid(OrganizationPanel panel)
  {
    return panel.grid;
  }

  static ConfirmDialog accessAddDialog(OrganizationPanel panel)
  {
    return panel.confirmDialogAddOrganization;
  }

  static void accessLoadOrganizations(OrganizationPanel panel)
  {
    panel.loadOrganizations();
  }

  static ConfirmDialog accessEditDialog(OrganizationPanel panel)
  {
    return panel.confirmDialogEditOrganization;
  }

    static class OrganizationPanel$1 extends SelectionListener<ButtonEvent>
    {
      final OrganizationPanel this$0;

      OrganizationPanel$1(OrganizationPanel panel)
      {
        this.this$0 = panel; } 
      public void componentSelected(ButtonEvent ce) { OrganizationPanel.accessShowAddDialog(this.this$0); }

    }

    static class OrganizationPanel$2 extends SelectionListener<ButtonEvent>
    {
      final OrganizationPanel this$0;

      OrganizationPanel$2(OrganizationPanel panel)
      {
        this.this$0 = panel; } 
      public void componentSelected(ButtonEvent ce) { OrganizationPanel.accessDeleteSelectedOrganizations(this.this$0); }

    }

    static class OrganizationPanel$3 extends RowAction
    {
      final OrganizationPanel this$0;

      OrganizationPanel$3(OrganizationPanel panel, String iconUrl)
      {
        super(iconUrl);
        this.this$0 = panel; } 
      public void onClick(GridEvent ge) { OrganizationPanel.accessShowEditDialog(this.this$0, ((ModelOrganization)((BeanModel)ge.getModel()).getBean()).getOrganization()); }

    }

    static class OrganizationPanel$4 extends RowAction
    {
      final OrganizationPanel this$0;

      OrganizationPanel$4(OrganizationPanel panel, String iconUrl)
      {
        super(iconUrl);
        this.this$0 = panel; } 
      public void onClick(GridEvent ge) { OrganizationPanel.accessDeleteOrganization(this.this$0, ((ModelOrganization)((BeanModel)ge.getModel()).getBean()).getOrganization()); }

    }

    static class OrganizationPanel$5 implements AsyncCallback<ArrayList<ModelOrganization>>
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

    /**
     * The add form: an empty organization form that closes the add dialog once the organization is
     * saved.
     */
    static class OrganizationPanel$6 extends OrganizationPanel$8
    {
      OrganizationPanel$6(OrganizationPanel panel)
      {
        super(panel, null); } 
      protected void submitCallback(Organization org) { OrganizationPanel.accessAddDialog(this.this$0).hide(); OrganizationPanel.accessLoadOrganizations(this.this$0); }

    }

    static class OrganizationPanel$7 extends ConfirmDialog
    {
      final OrganizationPanel this$0;

      OrganizationPanel$7(OrganizationPanel panel, Widget widget, boolean modal, Object information)
      {
        super(widget, modal, information);
        this.this$0 = panel; } 
      protected void onSubmited() { ((OrganizationPanel$8)getInformation()).doSubmit(); }

    }

    /**
     * The organization form (name, description, mail domains separated by commas, public), saved
     * through MainService.addOrganization, which adds a new organization and updates one that has an
     * id. This is the edit form; it closes the edit dialog once the organization is saved.
     */
    static class OrganizationPanel$8 extends FormPanel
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

    static class OrganizationPanel$9 extends ConfirmDialog
    {
      final OrganizationPanel this$0;

      OrganizationPanel$9(OrganizationPanel panel, Widget widget, boolean modal, Object information)
      {
        super(widget, modal, information);
        this.this$0 = panel; } 
      protected void onSubmited() { ((OrganizationPanel$8)getInformation()).doSubmit(); }

    }

    static class OrganizationPanel$10 implements AsyncCallback<String>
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
}
