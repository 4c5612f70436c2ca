/*
 * Lists the user's saved ticket views in a grid with edit and delete icons and an Add button.
 * Every change ends in reloadViews, which empties the grid and asks the user service again. The
 * answer goes to TicketViewsCallback, which reaches the grid through the static getGrid. Adding
 * and editing share one dialog built by showViewDialog; adding passes null as the view.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.fentenia.data.TicketView;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicketView;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved ticket views (UserService.getTicketViews): added and edited in an
 * AddTicketViewPanel, deleted by their icon.
 */
public class ManageTicketViewPanel extends ContentPanel {

	private Grid<BeanModel> grid;
	/**
	 * Holds the dialog opened last, since each showViewDialog call replaces it. The form's
	 * submitCallback hides whatever dialog this field holds at that moment.
	 */
	private ConfirmDialog confirmDialogView;

	public ManageTicketViewPanel() {
		setHeaderVisible(false);
		setLayout(new FitLayout());
		ToolBar toolBar = new ToolBar();
		Button addBtn = new Button(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				showViewDialog(null);
			}
		});
		addBtn.setIconStyle("icon-btn-add");
		toolBar.add(addBtn);
		setTopComponent(toolBar);

		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		columns.add(new ColumnConfig("name", AppGlobal.getAppConstants().name(), 300));
		IconColumnConfig editRenderer = new IconColumnConfig(RowAction.ICON_EDIT) {
			protected void onIconClick(BeanModel model) {
				showViewDialog(((ModelTicketView) model.getBean()).getTicketView());
			}
		};
		columns.add(editRenderer);
		IconColumnConfig deleteRenderer = new IconColumnConfig(RowAction.ICON_DELETE) {
			protected void onIconClick(BeanModel model) {
				deleteView(((ModelTicketView) model.getBean()).getTicketView());
			}
		};
		columns.add(deleteRenderer);
		// The store has no loader; its rows come only from TicketViewsCallback.
		grid = new Grid<BeanModel>(new ListStore<BeanModel>(), new ColumnModel(columns));
		grid.setAutoExpandColumn("name");
		grid.addPlugin(editRenderer);
		grid.addPlugin(deleteRenderer);
		add(grid);
		reloadViews();
	}

	private void reloadViews() {
		// Emptied first so that old rows do not stay beside the new answer.
		grid.getStore().removeAll();
		ServiceProvider.getInstance().getUserService().getTicketViews(false, new TicketViewsCallback(this));
	}

	private void showViewDialog(TicketView view) {
		// A null view opens an empty form for a new view; a given view is edited in place.
		AddTicketViewPanel panel = new AddTicketViewPanel(view) {
			@Override
			protected void submitCallback(TicketView ticketView) {
				confirmDialogView.hide();
				reloadViews();
			}
		};
		// The same panel is passed both as the content and as the dialog's information, which
		// onSubmited reads back in order to submit the form.
		confirmDialogView = new ConfirmDialog(panel, true, panel) {
			@Override
			protected void onSubmited() {
				((AddTicketViewPanel) getInformation()).doSubmit();
			}
		};
		confirmDialogView.setHeading(AppGlobal.getAppConstants().ticketView());
		confirmDialogView.setAutoSize(false);
		confirmDialogView.setSize(640, 480);
		confirmDialogView.setLayout(new FitLayout());
		confirmDialogView.show();
	}

	private void deleteView(TicketView view) {
		// Nothing is sent if the user cancels. On failure the grid stays as it was and only the
		// error is reported.
		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}
		ServiceProvider.getInstance().getUserService().deleteTicketView(view.getId(), new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				reloadViews();
			}
		});
	}

	/**
	 * Package access to the grid for TicketViewsCallback.
	 */
	static Grid<BeanModel> getGrid(ManageTicketViewPanel panel) {
		return panel.grid;
	}
}
