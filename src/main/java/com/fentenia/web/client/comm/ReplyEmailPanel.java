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
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.fentenia.web.client.data.ModelReplyEmail;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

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

    static class ReplyEmailPanel$1 extends SelectionListener<ButtonEvent>
    {
      final ReplyEmailPanel this$0;

      ReplyEmailPanel$1(ReplyEmailPanel panel)
      {
        this.this$0 = panel; } 
      public void componentSelected(ButtonEvent ce) { ReplyEmailPanel.accessShowEditDialog(this.this$0, null); }

    }

    static class ReplyEmailPanel$2 implements GridCellRenderer<BeanModel>
    {
      final ReplyEmailPanel this$0;

      ReplyEmailPanel$2(ReplyEmailPanel panel)
      {
        this.this$0 = panel; } 
      public Object render(BeanModel model, String property, ColumnData config, int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
      {
        // marks the default reply e-mail
        return ((ModelReplyEmail)model.getBean()).getReplyEmail().isDefault() ? "<b>" + AppGlobal.getAppConstants().txtDefault() + "</b>" : "&nbsp;";
      }
    }

    static class ReplyEmailPanel$3 extends RowAction
    {
      final ReplyEmailPanel this$0;

      ReplyEmailPanel$3(ReplyEmailPanel panel, String iconUrl)
      {
        super(iconUrl);
        this.this$0 = panel; } 
      public void onClick(GridEvent ge) { ReplyEmailPanel.accessShowEditDialog(this.this$0, ((ModelReplyEmail)((BeanModel)ge.getModel()).getBean()).getReplyEmail()); }

    }

    static class ReplyEmailPanel$4 extends RowAction
    {
      final ReplyEmailPanel this$0;

      ReplyEmailPanel$4(ReplyEmailPanel panel, String iconUrl)
      {
        super(iconUrl);
        this.this$0 = panel; } 
      public void onClick(GridEvent ge) { ReplyEmailPanel.accessDeleteReplyEmail(this.this$0, ((ModelReplyEmail)((BeanModel)ge.getModel()).getBean()).getReplyEmail()); }

    }

    static class ReplyEmailPanel$5 implements AsyncCallback<List<ReplyEmail>>
    {
      final ReplyEmailPanel this$0;

      ReplyEmailPanel$5(ReplyEmailPanel panel)
      {
        this.this$0 = panel; } 
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

      public void onSuccess(List<ReplyEmail> result)
      {
        if ((result == null) || (result.size() <= 0)) return;
        List<ModelReplyEmail> models = new ArrayList<ModelReplyEmail>();
        for (ReplyEmail replyEmail : result) {
          ModelReplyEmail model = new ModelReplyEmail();
          model.setReplyEmail(replyEmail);
          models.add(model);
        }
        ListLoadResult loadResult = new BeanModelReader().read(null, models);
        ReplyEmailPanel.accessGrid(this.this$0).getStore().add(loadResult.getData());
      }
    }

    /**
     * The add/edit form; once the reply e-mail is saved it closes the dialog and reloads the list.
     */
    static class ReplyEmailPanel$6 extends AddReplyEmailPanel
    {
      final ReplyEmailPanel this$0;

      ReplyEmailPanel$6(ReplyEmailPanel panel, ReplyEmail replyEmail)
      {
        super(replyEmail);
        this.this$0 = panel; } 
      protected void submitCallback(ReplyEmail re) { this.this$0.confirmDialogReplyEmail.hide(); ReplyEmailPanel.accessLoadReplyEmails(this.this$0); }

    }

    static class ReplyEmailPanel$7 extends ConfirmDialog
    {
      final ReplyEmailPanel this$0;

      ReplyEmailPanel$7(ReplyEmailPanel panel, Widget widget, boolean modal, Object information)
      {
        super(widget, modal, information);
        this.this$0 = panel; } 
      protected void onSubmited() { ((AddReplyEmailPanel)getInformation()).doSubmit(); }

    }

    static class ReplyEmailPanel$8 implements AsyncCallback<String>
    {
      final ReplyEmailPanel this$0;

      ReplyEmailPanel$8(ReplyEmailPanel panel)
      {
        this.this$0 = panel; } 
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

      public void onSuccess(String result)
      {
        if (!"succeed".equals(result))
          AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
        ReplyEmailPanel.accessLoadReplyEmails(this.this$0);
      }
    }
}
