/*
 * Admin grid of reply e-mail addresses with add, edit and delete. loadReplyEmails clears the store
 * and requests the list from the e-mail service, and ReplyEmailsCallback wraps each ReplyEmail in
 * a ModelReplyEmail to fill the grid. The add button and the row edit icon both call
 * showEditDialog, where a null reply e-mail means add. Its dialog hands submission to the form,
 * whose submitCallback hides the dialog in confirmDialogReplyEmail and reloads the grid. Row
 * delete refuses the default entry, asks for confirmation, and reloads after the service answers.
 */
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
  /**
   * Package-private so ReplyEmailForm can hide it directly; each showEditDialog call replaces it.
   */
  ConfirmDialog confirmDialogReplyEmail;

  public ReplyEmailPanel()
  {
    setHeaderVisible(false);
    setLayout(new FitLayout());

    ToolBar toolBar = new ToolBar();

    Button addBtn = new Button(AppGlobal.getAppConstants().txtAdd(), new AddButtonListener(this));
    addBtn.setIconStyle("icon-btn-add");
    toolBar.add(addBtn);

    // Adds a help link to the toolbar that points at the reply e-mail admin page.
    UIUtils.attachHelp(toolBar, "doc/helpdesk/admin/reply_email.html");

    setTopComponent(toolBar);

    ListStore store = new ListStore();

    List columns = new ArrayList();

    ColumnConfig column = new ColumnConfig("email", AppGlobal.getAppConstants().labelEmail(), 200);
    columns.add(column);
    column = new ColumnConfig("smtp", AppGlobal.getAppConstants().smtp(), 100);
    columns.add(column);

    // The header is a non-breaking space, and each cell's content comes from DefaultColumnRenderer
    // rather than a bean property.
    column = new ColumnConfig("default", "&nbsp;", 100);
    column.setRenderer(new DefaultColumnRenderer(this));
    columns.add(column);

    EditRowAction editAction = new EditRowAction(this, "./img/hd/icon_edit.gif");
    columns.add(editAction);

    DeleteRowAction deleteAction = new DeleteRowAction(this, "./img/hd/icon_delete.gif");
    columns.add(deleteAction);

    ColumnModel cm = new ColumnModel(columns);
    _grid = new Grid(store, cm);
    // The e-mail column takes any width the other columns leave free.
    _grid.setAutoExpandColumn("email");

    // No selection model is set, so rows are changed only through these two icon plugins.
    _grid.addPlugin(editAction);
    _grid.addPlugin(deleteAction);

    add(_grid);
    loadReplyEmails();
  }

  private void loadReplyEmails()
  {
    _grid.getStore().removeAll();
    ServiceProvider.getInstance().getEmailService().getReplyEmails(new ReplyEmailsCallback(this));
  }

  private void showEditDialog(final ReplyEmail replyEmail)
  {
    ReplyEmailForm form = new ReplyEmailForm(this, replyEmail);
    confirmDialogReplyEmail = new ReplyEmailDialog(this, form, true, form);
    // A null reply e-mail marks the add case, which also sets the heading text.
    confirmDialogReplyEmail.setHeading(replyEmail == null ? "Add reply email" : "Edit reply email");
    confirmDialogReplyEmail.setAutoWidth(false);
    confirmDialogReplyEmail.setWidth(450);
    confirmDialogReplyEmail.show();
  }

  private void deleteReplyEmail(ReplyEmail selected)
  {
    // The default entry is refused here, before any prompt or service call.
    if (selected.isDefault()) {
      AppGlobal.alert("Cannot delete default reply email.");
      return;
    }
    if (AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
      ServiceProvider.getInstance().getEmailService().deleteReplyEmail(selected, new DeleteReplyEmailCallback(this));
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

    static class AddButtonListener extends SelectionListener<ButtonEvent>
    {
      final ReplyEmailPanel panel;

      AddButtonListener(ReplyEmailPanel panel)
      {
        this.panel = panel; } 
      /**
       * Null opens the shared dialog in add mode.
       */
      public void componentSelected(ButtonEvent ce) { ReplyEmailPanel.accessShowEditDialog(this.panel, null); }

    }

    static class DefaultColumnRenderer implements GridCellRenderer<BeanModel>
    {
      final ReplyEmailPanel panel;

      DefaultColumnRenderer(ReplyEmailPanel panel)
      {
        this.panel = panel; } 
      public Object render(BeanModel model, String property, ColumnData config, int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
      {
        // marks the default reply e-mail
        return ((ModelReplyEmail)model.getBean()).getReplyEmail().isDefault() ? "<b>" + AppGlobal.getAppConstants().txtDefault() + "</b>" : "&nbsp;";
      }
    }

    static class EditRowAction extends RowAction
    {
      final ReplyEmailPanel panel;

      EditRowAction(ReplyEmailPanel panel, String iconUrl)
      {
        super(iconUrl);
        this.panel = panel; } 
      public void onClick(GridEvent ge) { ReplyEmailPanel.accessShowEditDialog(this.panel, ((ModelReplyEmail)((BeanModel)ge.getModel()).getBean()).getReplyEmail()); }

    }

    static class DeleteRowAction extends RowAction
    {
      final ReplyEmailPanel panel;

      DeleteRowAction(ReplyEmailPanel panel, String iconUrl)
      {
        super(iconUrl);
        this.panel = panel; } 
      public void onClick(GridEvent ge) { ReplyEmailPanel.accessDeleteReplyEmail(this.panel, ((ModelReplyEmail)((BeanModel)ge.getModel()).getBean()).getReplyEmail()); }

    }

    static class ReplyEmailsCallback implements AsyncCallback<List<ReplyEmail>>
    {
      final ReplyEmailPanel panel;

      ReplyEmailsCallback(ReplyEmailPanel panel)
      {
        this.panel = panel; } 
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

      public void onSuccess(List<ReplyEmail> result)
      {
        // A null or empty result leaves the already-cleared grid empty.
        if ((result == null) || (result.size() <= 0)) return;
        // The service returns plain ReplyEmail objects, but the renderer and row actions cast each
        // bean to ModelReplyEmail, so every entry is wrapped first.
        List<ModelReplyEmail> models = new ArrayList<ModelReplyEmail>();
        for (ReplyEmail replyEmail : result) {
          ModelReplyEmail model = new ModelReplyEmail();
          model.setReplyEmail(replyEmail);
          models.add(model);
        }
        ListLoadResult loadResult = new BeanModelReader().read(null, models);
        ReplyEmailPanel.accessGrid(this.panel).getStore().add(loadResult.getData());
      }
    }

    /**
     * The add/edit form; once the reply e-mail is saved it closes the dialog and reloads the list.
     */
    static class ReplyEmailForm extends AddReplyEmailPanel
    {
      final ReplyEmailPanel panel;

      ReplyEmailForm(ReplyEmailPanel panel, ReplyEmail replyEmail)
      {
        super(replyEmail);
        this.panel = panel; } 
      /**
       * Hides whichever dialog the panel's field holds at the moment the save completes, then
       * reloads the grid.
       */
      protected void submitCallback(ReplyEmail re) { this.panel.confirmDialogReplyEmail.hide(); ReplyEmailPanel.accessLoadReplyEmails(this.panel); }

    }

    static class ReplyEmailDialog extends ConfirmDialog
    {
      final ReplyEmailPanel panel;

      ReplyEmailDialog(ReplyEmailPanel panel, Widget widget, boolean modal, Object information)
      {
        super(widget, modal, information);
        this.panel = panel; } 
      /**
       * The information object is the ReplyEmailForm, cast here to its parent class to reach
       * doSubmit.
       */
      protected void onSubmited() { ((AddReplyEmailPanel)getInformation()).doSubmit(); }

    }

    static class DeleteReplyEmailCallback implements AsyncCallback<String>
    {
      final ReplyEmailPanel panel;

      DeleteReplyEmailCallback(ReplyEmailPanel panel)
      {
        this.panel = panel; } 
      public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

      public void onSuccess(String result)
      {
        // Only "succeed" counts as success; any other reply alerts, and the grid reloads in every
        // case.
        if (!"succeed".equals(result))
          AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
        ReplyEmailPanel.accessLoadReplyEmails(this.panel);
      }
    }
}
