/*
 * Shows the current user's SLA rules in a paged, checkable grid. Toolbar buttons add or remove
 * rules, and row actions list a rule's tickets, edit the rule or delete it. Rows come from an RPC
 * proxy whose result also replaces the cached SLA views and refreshes the header's SLA menu.
 * Editing first fetches the full rule by ID, then opens the same dialog used for adding. Saving,
 * single deletes and bulk deletes all end by refreshing the paging toolbar, which reloads the grid
 * through the proxy, and by refreshing the header menu.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.CheckColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.tips.QuickTip;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.RuleBase;
import com.fentenia.data.SLARule;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;
import com.fentenia.web.client.data.ModelSLAView;
import com.fentenia.web.client.data.ModelTicketRule;

import java.util.ArrayList;
import java.util.List;

public class SLARulesPanel extends ContentPanel {
	/**
	 * Page size used by both the paging toolbar and the loader, so each page request asks for at
	 * most 100 rows.
	 */
	public final static int PAGE_LIMIT = 100;
	
	private PagingToolBar _pagingToolBar;
	private Grid<BeanModel> _gridRules;
	/**
	 * Dialog handed in by the caller; each ticket-list dialog is built with it and takes its
	 * heading.
	 */
	ConfirmDialog _dialog;
	/**
	 * Replaced each time showRuleDialog runs, so onOK always hides the dialog opened most
	 * recently.
	 */
	private ConfirmDialog confirmDialogNewTicketRule;

	public SLARulesPanel(final ConfirmDialog dialog) {
		_dialog = dialog;
		setHeaderVisible(false);
		this.setBorders(false);
		this.setBodyBorder(false);
		setLayout(new FitLayout());

		// Create grid

		RpcProxy<PagingLoadResult<ModelTicketRule>> proxy = new RpcProxy<PagingLoadResult<ModelTicketRule>>() {
			// Only the current user's id is sent to the service; loadConfig is not passed on.
			@Override
			protected void load(Object loadConfig, final AsyncCallback<PagingLoadResult<ModelTicketRule>> asyncCallback) {
				// On failure the error is reported and the loader's callback is failed.
				ServiceProvider.getInstance().getMainService2().getAppointedSLAViews(AppGlobal.getCurUserId(),
						new AsyncCallback<PagingLoadResult<ModelTicketRule>>() {
							@Override
							public void onFailure(Throwable e) {
								AppGlobal.handleRequestException(e);
								asyncCallback.onFailure(e);
							}

							@Override
							public void onSuccess(PagingLoadResult<ModelTicketRule> slaViews) {
								// keep the cached SLA views and the header menu in sync with the grid
								HelpDesk.getInitialData().slaViews = slaViews;
								HelpDesk.getMainPanel().getAppHeader().refreshSlaViewsMenu();
								asyncCallback.onSuccess(slaViews);
							}
						});
			}
		};

		// BeanModelReader wraps each ModelTicketRule in a BeanModel, which is why the row actions
		// and deleteSelectedRules unwrap rows with getBean().
		BasePagingLoader loader = new BasePagingLoader(proxy, new BeanModelReader());
		ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
		_pagingToolBar = new PagingToolBar(PAGE_LIMIT);
		_pagingToolBar.bind(loader);
		UIUtils.setRefreshButtonText(_pagingToolBar);
		loader.setLimit(PAGE_LIMIT);
		// The first request is sent here; its reply fills the store asynchronously, and the grid
		// built below is bound to that same store.
		loader.load();

		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
		CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
		// The selection model supplies its own checkbox column. It is also set as the grid's
		// selection model and added as a plugin below, and Remove reads its checked rows.
		configs.add(sm.getColumn());
		configs.add(new ColumnConfig("name", AppGlobal.getAppConstants().name(), 120));
		configs.add(new ColumnConfig("description", AppGlobal.getAppConstants().labelDescription(), 200));
		configs.add(new CheckColumnConfig("enabled", AppGlobal.getAppConstants().enabled(), 55));
		// Text-only action with no icon; the instanceof check skips any row whose bean is of
		// another type.
		RowAction viewTicketsAction = new RowAction(null) {
			@Override
			public void onClick(GridEvent evt) { ModelData item = evt.getModel();

				// Rows are BeanModels of the SLA rules; the dialog lists the tickets of the row's rule.
				DlgTickets slaTicketsDlg = new DlgTickets(_dialog, AppGlobal.getCurUserId(), _dialog.getHeadingHtml());
				if (((BeanModel) item).getBean() instanceof ModelTicketRule) {
					slaTicketsDlg.showTicketsWithSLAView(((ModelTicketRule) ((BeanModel) item).getBean()).getID(), false);
				}
			}
		};
		viewTicketsAction.setText(AppGlobal.getAppConstants().viewSlaTickets());
		viewTicketsAction.setWidth(200);
		configs.add(viewTicketsAction);

		// Edit passes the row's RuleBase to loadTicketRule, which fetches the stored rule before
		// the editor opens.
		RowAction rowActionEdit = new RowAction("./img/hd/icon_edit.gif") {
			@Override
			public void onClick(GridEvent evt) { ModelData item = evt.getModel();
				if (((BeanModel) item).getBean() instanceof ModelTicketRule) {
					RuleBase slaRule = ((ModelTicketRule) ((BeanModel) item).getBean()).getTicketRule();
					loadTicketRule(slaRule);
				}
			}
		};
		rowActionEdit.setToolTip("Edit SLA");
		configs.add(rowActionEdit);

		// Removes only this row's rule, after the confirmation asked in deleteRule.
		RowAction rowActionDel = new RowAction("./img/hd/icon_delete.gif") {
			@Override
			public void onClick(GridEvent evt) { ModelData item = evt.getModel();
				if (((BeanModel) item).getBean() instanceof ModelTicketRule) {
					RuleBase rule = ((ModelTicketRule) ((BeanModel) item).getBean()).getTicketRule();
					deleteRule(rule);
				}
			}

		};
		rowActionDel.setToolTip(AppGlobal.getAppConstants().txtDelete() + " SLA");
		configs.add(rowActionDel);

		ColumnModel modrules = new ColumnModel(configs);
		_gridRules = new Grid<BeanModel>(store, modrules);
		_gridRules.setSelectionModel(sm);
		_gridRules.addPlugin(sm);
		// Each RowAction is registered as a plugin as well as added as a column.
		_gridRules.addPlugin(viewTicketsAction);
		_gridRules.addPlugin(rowActionEdit);
		_gridRules.addPlugin(rowActionDel);
		// The description column takes whatever width the fixed-width columns leave.
		_gridRules.setAutoExpandColumn("description");
		_gridRules.setLoadMask(true);
		new QuickTip(_gridRules);
		this.add(_gridRules);

		setBottomComponent(_pagingToolBar);

		ToolBar toolBar = new ToolBar();
		// Add opens the rule dialog with no rule, which selects the Add heading.
		Button btnAdd = new Button(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				showRuleDialog(null);
			}

		});
		btnAdd.setIconStyle("icon-btn-add");
		toolBar.add(btnAdd);
		toolBar.add(new SeparatorToolItem());
		Button btnRemove = new Button(AppGlobal.getAppConstants().txtRemove(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				deleteSelectedRules();
			}
		});

		btnRemove.setIconStyle("icon-btn-remove");
		toolBar.add(btnRemove);
		setTopComponent(toolBar);
	}

	/**
	 * Deletes every checked row in one request. An empty selection returns without a prompt, and
	 * declining the confirmation sends nothing. Each bean is cast to ModelTicketRule to take its
	 * ID, so three checked rows give a three-element ID array.
	 */
	private void deleteSelectedRules() {
		List<BeanModel> models = _gridRules.getSelectionModel().getSelectedItems();
		if (models == null || models.size() == 0) {
			return;
		}

		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}

		long[] ruleIDs = new long[models.size()];
		int len = models.size();
		for (int i = 0; i < len; i++) {
			ruleIDs[i] = ((ModelTicketRule) models.get(i).getBean()).getID();
		}

		AsyncCallback callback = new AsyncCallback() {
			@Override
			public void onFailure(Throwable e) {
				AppGlobal.handleRequestException(e);
			}

			@Override
			public void onSuccess(Object result) {
				// Refreshing the toolbar reloads the current page through the proxy, which also
				// replaces the cached SLA views.
				if (_pagingToolBar != null) {
					_pagingToolBar.refresh();
					HelpDesk.getMainPanel().getAppHeader().refreshSlaViewsMenu();
				}
			}
		};
		ServiceProvider.getInstance().getTicketService().deleteTicketRules(ruleIDs, callback);

	}

	/**
	 * Fetches the stored rule by the row's ID and opens the editor only when the reply is an
	 * SLARule. Any other reply, or a null rule, opens nothing, and failures are reported.
	 */
	private void loadTicketRule(RuleBase rule) {
		if (rule == null) {
			return;
		}

		AsyncCallback callback = new AsyncCallback() {

			@Override
			public void onFailure(Throwable e) {
				AppGlobal.handleRequestException(e);

			}

			@Override
			public void onSuccess(Object result) {
				if (result instanceof SLARule) {
					showRuleDialog((SLARule) result);
				}

			}
		};

		ServiceProvider.getInstance().getTicketService().getTicketRule(rule.getID(), callback);

	}

	/**
	 * A null rule gives the Add heading and any other rule the Edit heading. The dialog's OK is
	 * routed to the panel's onOK, which hides the dialog and refreshes the grid and header menu
	 * only when saveRule() returns true, so a failed save leaves the dialog open.
	 */
	private void showRuleDialog(SLARule rule) {
		final SLARulePanel contentPanel = new SLARulePanel(rule) {
			@Override
			public void onOK() {
				if (saveRule()) {
					confirmDialogNewTicketRule.hide();
					if (_pagingToolBar != null) { // refresh grid
						_pagingToolBar.refresh();
						HelpDesk.getMainPanel().getAppHeader().refreshSlaViewsMenu();
					}
				}
			}
		};

		confirmDialogNewTicketRule = new ConfirmDialog(contentPanel, true) {
			@Override
			protected void doOk() {
				contentPanel.onOK();
			}
		};

		if (rule == null) {
			confirmDialogNewTicketRule.setHeading(AppGlobal.getAppConstants().txtAdd() + " "
					+ AppGlobal.getAppConstants().slaViews());
		} else {
			confirmDialogNewTicketRule.setHeading(AppGlobal.getAppConstants().txtEdit() + " SLA");
		}
		// Size is fixed at 850 by 600 with auto size off, and the fit layout stretches the rule
		// panel to that size.
		confirmDialogNewTicketRule.setAutoSize(false);
		confirmDialogNewTicketRule.setLayout(new FitLayout());
		confirmDialogNewTicketRule.setWidth(850);
		confirmDialogNewTicketRule.setHeight(600);

		confirmDialogNewTicketRule.show();

	}

	/**
	 * Deletes one rule after confirmation. A null rule, or one whose ID is zero or negative,
	 * returns without asking. On success the grid and header menu are refreshed, as for bulk
	 * deletes.
	 */
	private void deleteRule(RuleBase rule) {
		if (rule == null || rule.getID() <= 0)
			return;

		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
			return;

		AsyncCallback callback = new AsyncCallback() {
			@Override
			public void onFailure(Throwable e) {
				AppGlobal.handleRequestException(e);
			}

			@Override
			public void onSuccess(Object result) {
				if (_pagingToolBar != null) {
					_pagingToolBar.refresh();
					HelpDesk.getMainPanel().getAppHeader().refreshSlaViewsMenu();
				}
			}
		};
		ServiceProvider.getInstance().getTicketService().deleteTicketRule(rule.getID(), callback);

	}
}
