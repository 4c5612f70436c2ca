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
}
