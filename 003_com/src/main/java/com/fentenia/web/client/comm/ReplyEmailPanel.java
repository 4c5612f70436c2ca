package com.fentenia.web.client.comm;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.fentenia.data.ReplyEmail;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

public class ReplyEmailPanel extends ContentPanel
{
  private Grid<BeanModel> _grid;
  ConfirmDialog confirmDialogReplyEmail;

  public ReplyEmailPanel()
  {
    setHeaderVisible(false);
    setLayout(new FitLayout());

    ToolBar toolBar = new ToolBar();

    Button addBtn = new Button(AppGlobal.getAppConstants().txtAdd(), new ReplyEmailPanel$1(this));
    addBtn.setIconStyle("icon-btn-add");
    toolBar.add(addBtn);

    UIUtils.attachHelp(toolBar, "doc/helpdesk/admin/reply_email.html");

    setTopComponent(toolBar);

    ListStore store = new ListStore();

    List columns = new ArrayList();

    ColumnConfig column = new ColumnConfig("email", AppGlobal.getAppConstants().labelEmail(), 200);
    columns.add(column);
    column = new ColumnConfig("smtp", AppGlobal.getAppConstants().smtp(), 100);
    columns.add(column);

    column = new ColumnConfig("default", "&nbsp;", 100);
    column.setRenderer(new ReplyEmailPanel$2(this));
    columns.add(column);

    ReplyEmailPanel$3 editAction = new ReplyEmailPanel$3(this, "./img/hd/icon_edit.gif");
    columns.add(editAction);

    ReplyEmailPanel$4 deleteAction = new ReplyEmailPanel$4(this, "./img/hd/icon_delete.gif");
    columns.add(deleteAction);

    ColumnModel cm = new ColumnModel(columns);
    _grid = new Grid(store, cm);
    _grid.setAutoExpandColumn("email");

    _grid.addPlugin(editAction);
    _grid.addPlugin(deleteAction);

    add(_grid);
    loadReplyEmails();
  }

  private void loadReplyEmails()
  {
    _grid.getStore().removeAll();
    ServiceProvider.getInstance().getEmailService().getReplyEmails(new ReplyEmailPanel$5(this));
  }

  private void showEditDialog(final ReplyEmail replyEmail)
  {
    ReplyEmailPanel$6 okListener = new ReplyEmailPanel$6(this, replyEmail);
    confirmDialogReplyEmail = new ReplyEmailPanel$7(this, okListener, true, okListener);
    confirmDialogReplyEmail.setHeading(replyEmail == null ? "Add reply email" : "Edit reply email");
    confirmDialogReplyEmail.setAutoWidth(false);
    confirmDialogReplyEmail.setWidth(450);
    confirmDialogReplyEmail.show();
  }

  private void deleteReplyEmail(ReplyEmail selected)
  {
    if (selected.isDefault()) {
      AppGlobal.alert("Cannot delete default reply email.");
      return;
    }
    if (AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
      ServiceProvider.getInstance().getEmailService().deleteReplyEmail(selected, new ReplyEmailPanel$8(this));
    }
  }

  // Accessors used by the panel's listener and callback classes.

  static void accessShowEditDialog(ReplyEmailPanel panel, ReplyEmail replyEmail)
  {
    panel.showEditDialog(replyEmail);
  }

  static void accessLoadReplyEmails(ReplyEmailPanel panel)
  {
    panel.loadReplyEmails();
  }

  static void accessDeleteReplyEmail(ReplyEmailPanel panel, ReplyEmail selected)
  {
    panel.deleteReplyEmail(selected);
  }

  static Grid accessGrid(ReplyEmailPanel panel)
  {
    return panel._grid;
  }
}
