/*
 * Shows a paged grid of ticket rules that the user can select with checkboxes, with row actions to
 * run, edit or delete a rule and a toolbar to add a rule or remove the selected ones. The
 * constructor connects an RPC proxy, a paging loader, a store, the paging toolbar and the grid in
 * that order, then starts the first load. Each successful change calls the paging toolbar's
 * refresh, which reloads the current page from the server. Editing first fetches the rule again by
 * ID and then opens the same dialog used for creating a rule; the only difference is whether a
 * rule is passed in.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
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
import com.fentenia.data.TicketRule;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;
import com.fentenia.web.client.data.ModelTicketRule;

import java.util.ArrayList;
import java.util.List;

public class TicketRulesPanel extends ContentPanel {

	private Grid<BeanModel> _gridRules;
	private PagingToolBar _pagingToolBar;
	/**
	 * Used for both the toolbar and the loader, so each page and the toolbar's paging agree on 20
	 * rows.
	 */
	private final static int PAGE_LIMIT = 20;

	public TicketRulesPanel() {
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setLayout(new FitLayout());

		// init rule list
		RpcProxy proxy = new RpcProxy() {
			// The loader supplies the paging config with offset and limit, so the cast holds for
			// every load. The fixed short argument is passed through unchanged, and the reply is
			// routed through AppGlobal's callback wrapper.
			protected void load(Object config, final AsyncCallback asyncCallback) {
				ServiceProvider.getInstance().getTicketService()
						.getTicketRules((BasePagingLoadConfig) config,
								(short) 1,
								AppGlobal.getAsyncCallback(asyncCallback));
			}
		};

		// BeanModelReader wraps each returned bean in a BeanModel; the row actions below expect
		// that bean to be a ModelTicketRule.
		BasePagingLoader loader = new BasePagingLoader(proxy, new BeanModelReader());
		ListStore<BeanModel> store = new ListStore<BeanModel>(loader);

		_pagingToolBar = new PagingToolBar(PAGE_LIMIT);
		// Binding before load() lets the toolbar track the offset and total of the first page.
		_pagingToolBar.bind(loader);
		UIUtils.setRefreshButtonText(_pagingToolBar);
		loader.setLimit(PAGE_LIMIT);
		// The load is asynchronous, so the request goes out before the grid exists and the store
		// fills in later; the load mask set below covers the wait.
		loader.load();

		// build the grid
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		// The same selection model is added as the first column, set as the grid's selection model
		// and registered as a plugin.
		CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
		configs.add(sm.getColumn());

		ColumnConfig configName = new ColumnConfig("name", AppGlobal
				.getAppConstants().name(), 160);
		configs.add(configName);

		ColumnConfig configDescription = new ColumnConfig("description",
				AppGlobal.getAppConstants().labelDescription(), 300);
		configs.add(configDescription);

		CheckColumnConfig enabledColumn = new CheckColumnConfig("enabled",
				AppGlobal.getAppConstants().enabled(), 55);
		configs.add(enabledColumn);

		// Runs the clicked rule on the server and only reports success; the grid is not reloaded
		// afterwards.
		RowAction actRun = new RowAction("img/hd/arrow.png") {
			@Override
			public void onClick(GridEvent ge) {
				// Looks up the row by the clicked index and skips the action if no model is found
				// there.
				BeanModel bm = (BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex());
				if (bm != null) {
					ModelTicketRule md = bm.getBean();
					ServiceProvider.getInstance()
							.getTicketService()
							.runRule((TicketRule) md.getTicketRule(),
									new AsyncCallback<Void>() {
										@Override
										public void onFailure(Throwable throwable) {
											AppGlobal.handleRequestException(throwable);
										}

										@Override
										public void onSuccess(Void aVoid) {
											AppGlobal.info(AppGlobal.getAppConstants()
													.succeed());
										}
									});
				}
			}
		};
		actRun.setWidth(50);
		actRun.setHeaderHtml(AppGlobal.getAppConstants().apply());
		actRun.setToolTip(AppGlobal.getAppConstants().applyRuleNow());
		configs.add(actRun);

		RowAction actEdit = new RowAction("./img/hd/icon_edit.gif") {
			@Override
			public void onClick(GridEvent ge) {
				BeanModel bm = (BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex());
				if (bm != null) {
					ModelTicketRule md = bm.getBean();
					// Only the rule's ID is used further on, because editTicketRule reloads the
					// full rule from the server.
					editTicketRule((TicketRule) md.getTicketRule());
				}
			}
		};
		configs.add(actEdit);

		RowAction actDelete = new RowAction("./img/hd/icon_delete.gif") {
			@Override
			public void onClick(GridEvent ge) {
				BeanModel bm = (BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex());
				if (bm != null) {
					ModelTicketRule md = bm.getBean();
					deleteTicketRule((TicketRule) md.getTicketRule());
				}
			}
		};
		configs.add(actDelete);

		ColumnModel cm = new ColumnModel(configs);
		_gridRules = new Grid<BeanModel>(store, cm);
		_gridRules.setSelectionModel(sm);
		_gridRules.addPlugin(sm);
		// Each RowAction is both added to the column list and registered as a plugin, just like
		// the checkbox model.
		_gridRules.addPlugin(actEdit);
		_gridRules.addPlugin(actDelete);
		_gridRules.addPlugin(actRun);
		// The description column takes whatever width is left after the fixed-width columns.
		_gridRules.setAutoExpandColumn("description");
		_gridRules.setLoadMask(true);
		// Turns on grid tooltips, such as the one set on the run column.
		new QuickTip(_gridRules);

		add(_gridRules);
		setBottomComponent(_pagingToolBar);
		setTopComponent(createToolbar());
	}

	private ToolBar createToolbar() {
		ToolBar toolbar = new ToolBar();
		// add button
		Button iconBtnAdd = new Button(AppGlobal.getAppConstants().txtAdd(),
				new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent buttonEvent) {
						// Passing null puts the dialog into create mode, which gives it the create
						// heading.
						createNewTicketRule(null);
					}
				});
		iconBtnAdd.setIconStyle("icon-btn-add");
		toolbar.add(iconBtnAdd);

		toolbar.add(new SeparatorToolItem());

		Button iconBtnRemove = new Button(AppGlobal.getAppConstants().txtRemove(),
				new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent buttonEvent) {
						removeTicketRules();
					}
				});
		iconBtnRemove.setIconStyle("icon-btn-remove");
		toolbar.add(iconBtnRemove);

		return toolbar;
	}

	private void removeTicketRules() {
		List<BeanModel> items = _gridRules.getSelectionModel().getSelectedItems();
		// With nothing selected the method returns quietly, without asking for confirmation.
		if (items == null || items.size() == 0) {
			return;
		}

		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}

		// The IDs are collected in selection order and sent in one request that deletes all of
		// them.
		long[] ids = new long[items.size()];
		int n = items.size();
		for (int i = 0; i < n; i++) {
			ModelTicketRule m = items.get(i).getBean();
			ids[i] = m.getID();
		}
		ServiceProvider.getInstance().getTicketService()
				.deleteTicketRules(ids, new AsyncCallback<String>() {
					@Override
					public void onFailure(Throwable throwable) {
						AppGlobal.handleRequestException(throwable);
					}

					@Override
					public void onSuccess(String s) {
						// The server reports success as the exact string "succeed"; any other
						// reply, null included, shows the delete-failed alert.
						if ("succeed".equals(s)) {
							_pagingToolBar.refresh();
						} else {
							AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
						}
					}
				});
	}

	/**
	 * Fetches a fresh copy of the rule by ID before editing. A null reply or an RPC failure shows
	 * the get-rule-failed alert; on failure the exception handler also runs.
	 */
	private void editTicketRule(TicketRule ticketRule) {
		if (ticketRule == null) {
			return;
		}

		ServiceProvider.getInstance().getTicketService()
				.getTicketRule(ticketRule.getID(), new AsyncCallback<RuleBase>() {
					@Override
					public void onFailure(Throwable throwable) {
						AppGlobal.alert(AppGlobal.getAppConstants().getTicketRuleFailed());
						AppGlobal.handleRequestException(throwable);
					}

					@Override
					public void onSuccess(RuleBase ticketRule) {
						if (ticketRule == null) {
							AppGlobal.alert(AppGlobal.getAppConstants()
									.getTicketRuleFailed());
						}
						else {
							// The cast requires the server to return a TicketRule for this ID.
							createNewTicketRule((TicketRule) ticketRule);
						}
					}
				});
	}

	/**
	 * Holds the dialog opened most recently, and each call replaces it; submitCallback reads this
	 * field to hide that dialog.
	 */
	private ConfirmDialog confirmDialogNewTicketRule;
	private void createNewTicketRule(TicketRule ticketRule) {
		final AddTicketRulePanel panel = new AddTicketRulePanel(ticketRule) {
			@Override
			public void submitCallback(TicketRule ticketRule) {
				// After a save the current page is reloaded and then the dialog is hidden.
				_pagingToolBar.refresh();
				confirmDialogNewTicketRule.setVisible(false);
			}
		};

		confirmDialogNewTicketRule = new ConfirmDialog(panel, true) {
			// OK only starts the panel's submit, so the dialog stays open until submitCallback
			// hides it.
			public void doOk() {
				panel.doSubmit();
			}
		};

		if (ticketRule == null) {
			confirmDialogNewTicketRule.setHeading(AppGlobal.getAppConstants().createTicketRule());
		}
		else {
			confirmDialogNewTicketRule.setHeading(AppGlobal.getAppConstants().editTicketRule());
		}
		
		confirmDialogNewTicketRule.setAutoSize(false);
		confirmDialogNewTicketRule.setLayout(new FitLayout());
		// The dialog gets a fixed 850×600 size because auto-size is turned off above.
		confirmDialogNewTicketRule.setWidth(850);
		confirmDialogNewTicketRule.setHeight(600);
		confirmDialogNewTicketRule.show();
	}

	private void deleteTicketRule(TicketRule ticketRule) {
		// A missing rule or an ID of zero or less ends the method before the confirmation prompt
		// and the server call.
		if (ticketRule == null || ticketRule.getID() <= 0) {
			return;
		}

		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}

		ServiceProvider.getInstance().getTicketService()
				.deleteTicketRule(ticketRule.getID(), new AsyncCallback<String>() {
					@Override
					public void onFailure(Throwable throwable) {
						AppGlobal.handleRequestException(throwable);
					}

					@Override
					public void onSuccess(String s) {
						if ("succeed".equals(s)) {
							_pagingToolBar.refresh();
						} else {
							AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
						}
					}
				});
	}
}
