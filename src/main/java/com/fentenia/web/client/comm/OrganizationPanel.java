/*
 * Admin grid of organizations with add, edit and delete. The constructor builds a toolbar and a
 * checkbox-selection grid with per-row edit and delete icons, then loads the data:
 * loadOrganizations empties the store and calls the main service, and OrganizationsCallback
 * refills it. The add and edit dialogs wrap an OrganizationForm whose doSubmit sends the
 * organization through addOrganization; on success the form hides the dialog held in the panel's
 * field and reloads the grid. Single and checked-row deletes both go through a confirmation
 * prompt, and their callback reloads the grid whatever the server answers. The nested static
 * classes reach the panel's private members through the static access methods.
 */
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
  /**
   * Rows are BeanModels wrapping ModelOrganization beans; the row actions and deletes unwrap the
   * Organization through getBean().
   */
  private Grid<BeanModel> grid;

  /**
   * Replaced each time showAddDialog runs; AddOrganizationForm.submitCallback hides whatever
   * dialog this holds at that moment.
   */
  private ConfirmDialog confirmDialogAddOrganization;

  /**
   * Replaced each time showEditDialog runs; OrganizationForm.submitCallback hides this dialog
   * after a successful save.
   */
  private ConfirmDialog confirmDialogEditOrganization;

  public OrganizationPanel()
  {
    this.setLayout(new FitLayout());
    this.setHeaderVisible(false);

    ToolBar toolBar = new ToolBar();
    setTopComponent(toolBar);

    Button addBtn = new Button(AppGlobal.getAppConstants().txtAdd(), new AddButtonListener(this));
    addBtn.setIconStyle("icon-btn-add");
    toolBar.add(addBtn);

    Button deleteBtn = new Button(AppGlobal.getAppConstants().txtRemove(), new DeleteButtonListener(this));
    deleteBtn.setIconStyle("icon-btn-remove");
    toolBar.add(deleteBtn);

    // The checkbox column comes first, followed by data columns whose ids name the bean properties
    // shown in each cell, such as name, domain and shared.
    List columns = new ArrayList();
    CheckBoxSelectionModel sm = new CheckBoxSelectionModel();
    columns.add(sm.getColumn());

    columns.add(new ColumnConfig("name", AppGlobal.getAppConstants().name(), 100));
    columns.add(new ColumnConfig("description", AppGlobal.getAppConstants().labelDescription(), 200));
    columns.add(new ColumnConfig("domain", AppGlobal.getAppConstants().domain(), 120));
    columns.add(new ColumnConfig("group", AppGlobal.getAppConstants().labelGroupName(), 100));
    // Shows the boolean shared property as a check mark instead of text.
    columns.add(new CheckColumnConfig("shared", AppGlobal.getAppConstants().txtPublic(), 60));

    // Each row action instance is added here as a column and again below as a grid plugin, so the
    // same object both draws its icon and handles clicks.
    EditRowAction editAction = new EditRowAction(this, "./img/hd/icon_edit.gif");
    columns.add(editAction);

    DeleteRowAction deleteAction = new DeleteRowAction(this, "./img/hd/icon_delete.gif");
    columns.add(deleteAction);

    ListStore store = new ListStore();
    ColumnModel customerCM = new ColumnModel(columns);
    grid = new Grid(store, customerCM);
    // The checkbox model is also registered as a plugin, as GXT's checkbox selection model needs
    // in order to react to clicks on its column.
    grid.setSelectionModel(sm);

    grid.addPlugin(sm);
    grid.addPlugin(editAction);
    grid.addPlugin(deleteAction);

    this.add(grid);
    // Loading runs last, so the grid and its store exist before the callback adds rows.
    loadOrganizations();
  }

  private void loadOrganizations()
  {
    // Clearing first makes a reload replace the rows instead of appending them; if the call fails
    // or returns nothing, the grid stays empty.
    grid.getStore().removeAll();
    ServiceProvider.getInstance().getMainService().getOrganizations(new OrganizationsCallback(this));
  }

  private void showAddDialog()
  {
    // The same form object is passed as both the dialog's widget and its information, so
    // onSubmited can cast getInformation() back to the form and call doSubmit.
    AddOrganizationForm form = new AddOrganizationForm(this);
    confirmDialogAddOrganization = new AddOrganizationDialog(this, form, true, form);
    confirmDialogAddOrganization.setAutoWidth(false);
    confirmDialogAddOrganization.setWidth(600);

    confirmDialogAddOrganization.setHeading(AppGlobal.getAppConstants().txtAdd());
    confirmDialogAddOrganization.show();
  }

  private void showEditDialog(final Organization org)
  {
    // The form is prefilled from org and keeps its id, customer id and group in the saved copy.
    OrganizationForm form = new OrganizationForm(this, org);
    confirmDialogEditOrganization = new EditOrganizationDialog(this, form, true, form);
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
    // Null or empty lists return before the confirmation prompt, so clicking delete with nothing
    // checked shows nothing.
    if ((orgs == null) || (orgs.size() == 0))
      return;
    if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
      return;
    }
    // The callback reloads the grid on success, so deleted rows disappear only after the server
    // answers.
    ServiceProvider.getInstance().getMainService().deleteOrganizations(orgs, new DeleteOrganizationsCallback(this));
  }

  private void deleteSelectedOrganizations()
  {
    // Every selected BeanModel's bean is cast to ModelOrganization to unwrap the Organization sent
    // to the service; an empty selection stops here.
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

    static class AddButtonListener extends SelectionListener<ButtonEvent>
    {
      final OrganizationPanel panel;

      AddButtonListener(OrganizationPanel panel)
      {
        this.panel = panel; } 
      public void componentSelected(ButtonEvent ce) { OrganizationPanel.accessShowAddDialog(this.panel); }

    }

    static class DeleteButtonListener extends SelectionListener<ButtonEvent>
    {
      final OrganizationPanel panel;

      DeleteButtonListener(OrganizationPanel panel)
      {
        this.panel = panel; } 
      public void componentSelected(ButtonEvent ce) { OrganizationPanel.accessDeleteSelectedOrganizations(this.panel); }

    }

    /**
     * ge.getModel() is the clicked row's BeanModel; its bean is unwrapped to the Organization that
     * fills the edit form.
     */
    static class EditRowAction extends RowAction
    {
      final OrganizationPanel panel;

      EditRowAction(OrganizationPanel panel, String iconUrl)
      {
        super(iconUrl);
        this.panel = panel; } 
      public void onClick(GridEvent ge) { OrganizationPanel.accessShowEditDialog(this.panel, ((ModelOrganization)((BeanModel)ge.getModel()).getBean()).getOrganization()); }

    }

    static class DeleteRowAction extends RowAction
    {
      final OrganizationPanel panel;

      DeleteRowAction(OrganizationPanel panel, String iconUrl)
      {
        super(iconUrl);
        this.panel = panel; } 
      /**
       * Deletes only the clicked row, whatever is checked, through the same confirmation path as
       * the toolbar delete.
       */
      public void onClick(GridEvent ge) { OrganizationPanel.accessDeleteOrganization(this.panel, ((ModelOrganization)((BeanModel)ge.getModel()).getBean()).getOrganization()); }

    }

    static class OrganizationsCallback implements AsyncCallback<ArrayList<ModelOrganization>>
    {
      final OrganizationPanel panel;

      OrganizationsCallback(OrganizationPanel panel)
      {
        this.panel = panel; } 
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

      /**
       * A null or empty result leaves the already-cleared grid empty; otherwise BeanModelReader
       * wraps each ModelOrganization so the column ids can read its properties.
       */
      public void onSuccess(ArrayList<ModelOrganization> result)
      {
        if ((result == null) || (result.size() <= 0)) return;
        ListLoadResult loadResult = new BeanModelReader().read(null, result);
        OrganizationPanel.accessGrid(this.panel).getStore().add(loadResult.getData());
      }
    }

    /**
     * The add form: an empty organization form that closes the add dialog once the organization is
     * saved.
     */
    static class AddOrganizationForm extends OrganizationForm
    {
      /**
       * Passing a null organization leaves the fields blank and keeps doSubmit from copying any
       * id, customer id or group, so the service receives a new organization.
       */
      AddOrganizationForm(OrganizationPanel panel)
      {
        super(panel, null); } 
      /**
       * Hides the add dialog rather than the edit dialog the base class would hide, then reloads
       * the grid.
       */
      protected void submitCallback(Organization org) { OrganizationPanel.accessAddDialog(this.panel).hide(); OrganizationPanel.accessLoadOrganizations(this.panel); }

    }

    static class AddOrganizationDialog extends ConfirmDialog
    {
      final OrganizationPanel panel;

      AddOrganizationDialog(OrganizationPanel panel, Widget widget, boolean modal, Object information)
      {
        super(widget, modal, information);
        this.panel = panel; } 
      /**
       * Saving is left to the form; the form's submitCallback hides this dialog once a save
       * succeeds.
       */
      protected void onSubmited() { ((OrganizationForm)getInformation()).doSubmit(); }

    }

    /**
     * The organization form (name, description, mail domains separated by commas, public), saved
     * through MainService.addOrganization, which adds a new organization and updates one that has an
     * id. This is the edit form; it closes the edit dialog once the organization is saved.
     */
    static class OrganizationForm extends FormPanel
    {
      final OrganizationPanel panel;
      /**
       * Null for the add form; otherwise the organization being edited, read only to prefill the
       * fields and to carry its id, customer id and group into the saved copy.
       */
      private final Organization org;
      private TextField<String> nameField = new TextField<String>();
      private TextArea descriptionField = new TextArea();
      private TextField<String> domainField = new TextField<String>();
      private CheckBox sharedField = new CheckBox();

      OrganizationForm(OrganizationPanel panel, Organization org)
      {
        this.panel = panel;
        this.org = org;
        setHeaderVisible(false);
        setBorders(false);
        setBodyBorder(false);
        nameField.setFieldLabel(AppGlobal.getAppConstants().name());
        // Together with validate() in doSubmit, this blocks submission while the name is empty.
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
          // Joins domain names with commas, adding the separator only once text exists: domains
          // a.com and b.com become "a.com,b.com".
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
        // A failed validation marks the name field and sends nothing.
        if (!nameField.validate())
          return;
        // A new Organization is built instead of changing org, so a failed save leaves the edited
        // object as it was.
        Organization organization = new Organization();
        if (org != null) {
          organization.setId(org.getId());
          organization.setCustomerId(org.getCustomerId());
          organization.setGroup(org.getGroup());
        }
        organization.setName(nameField.getValue().trim());
        organization.setDescription(descriptionField.getValue());
        // The checkbox value is a Boolean that can be null; null counts as not shared.
        organization.setShared(sharedField.getValue() != null && sharedField.getValue());
        List<Domain> domains = new ArrayList<Domain>();
        String text = domainField.getValue();
        if (text != null) {
          // Each comma-separated piece is trimmed and empty pieces are dropped: " a.com, ,b.com"
          // gives a.com and b.com. A null field gives an empty domain list.
          for (String name : text.split(",")) {
            if (name.trim().length() > 0) {
              Domain domain = new Domain();
              domain.setDomain(name.trim());
              domains.add(domain);
            }
          }
        }
        organization.setDomains(domains);
        // A null result alerts and keeps the dialog open; any other result goes to submitCallback,
        // which each subclass overrides to close its own dialog.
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

      /**
       * Hides the dialog held in confirmDialogEditOrganization and reloads the grid, so this base
       * version fits only the edit flow.
       */
      protected void submitCallback(Organization result) { OrganizationPanel.accessEditDialog(this.panel).hide(); OrganizationPanel.accessLoadOrganizations(this.panel); }

    }

    static class EditOrganizationDialog extends ConfirmDialog
    {
      final OrganizationPanel panel;

      EditOrganizationDialog(OrganizationPanel panel, Widget widget, boolean modal, Object information)
      {
        super(widget, modal, information);
        this.panel = panel; } 
      protected void onSubmited() { ((OrganizationForm)getInformation()).doSubmit(); }

    }

    static class DeleteOrganizationsCallback implements AsyncCallback<String>
    {
      final OrganizationPanel panel;

      DeleteOrganizationsCallback(OrganizationPanel panel)
      {
        this.panel = panel; } 
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

      public void onSuccess(String result)
      {
        // Only the exact string "succeed" counts as success; anything else, null included, raises
        // an alert. The grid reloads either way so it shows the server's current list.
        if (!"succeed".equals(result))
          AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
        OrganizationPanel.accessLoadOrganizations(this.panel);
      }
    }
}
