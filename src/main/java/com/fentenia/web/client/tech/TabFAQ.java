/*
 * Shows the FAQs as a paged, keyword-filtered list of questions, with the selected entry's answer
 * in a split pane below, and lets the user add, edit and delete entries. A BasePagingLoader built
 * on an RpcProxy asks the FAQ service for each page. The proxy reads the _keyword field on every
 * load, so the search button sets _keyword and then calls loadFAQs. Add and edit open an
 * AddFAQPanel in a ConfirmDialog. After a save or a successful delete, the paging toolbar reloads
 * the current page.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.Style.SelectionMode;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.FAQ;
import com.fentenia.data.FAQSearchCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.AddFAQPanel;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.data.ModelFAQ;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ tab of agents and administrators: the questions, 20 a page, searched by a keyword; the
 * selected one's answer below; add, edit and delete.
 */
public class TabFAQ extends ContentPanel {
	/**
	 * One loader is shared by the grid's store and the paging toolbar, so every page request,
	 * refresh and search goes through the proxy built in the constructor.
	 */
	private BasePagingLoader _loader;
	private Grid<BeanModel> _grid;
	private PagingToolBar _pagingToolBar;
	private TextField<String> _searchField = new TextField<String>();
	private Html _answer = new Html();
	/**
	 * Holds the trimmed search text, or null for no filter. It stays set between loads, so toolbar
	 * paging and refresh stay within the last search until a new one is run.
	 */
	private String _keyword;

	public TabFAQ() {
		setHeaderVisible(false);
		setBodyBorder(false);
		setLayout(new BorderLayout());

		RpcProxy proxy = new RpcProxy() {
			@Override
			protected void load(Object config, AsyncCallback callback) {
				// The "condition" entry is set or removed on the config object itself each time. A
				// config that is passed in again therefore never keeps the keyword of an earlier
				// search once the search box has been cleared.
				BasePagingLoadConfig cfg = (BasePagingLoadConfig) config;
				if (_keyword != null) {
					FAQSearchCondition condition = new FAQSearchCondition();
					condition.setKeyword(_keyword);
					cfg.set("condition", condition);
				} else {
					cfg.remove("condition");
				}
				ServiceProvider.getInstance().getFAQService().getFAQs(cfg, AppGlobal.getAsyncCallback(callback));
			}
		};
		_loader = new BasePagingLoader(proxy, new BeanModelReader());
		// The page size here is kept equal to the limit in loadFAQs, so the first load and later
		// toolbar pages ask for the same 20 rows.
		_pagingToolBar = new PagingToolBar(20);
		_pagingToolBar.bind(_loader);
		UIUtils.setRefreshButtonText(_pagingToolBar);

		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
		ColumnConfig question = new ColumnConfig("question", AppGlobal.getAppConstants().labelQ(), 500);
		// Each row's model wraps a ModelFAQ bean, so the question text is read through getFAQ
		// rather than from a model property named "question".
		question.setRenderer(new GridCellRenderer<BeanModel>() {
			public Object render(BeanModel model, String property, ColumnData config, int rowIndex, int colIndex,
					ListStore<BeanModel> store, Grid<BeanModel> grid) {
				return getFAQ(model).getQuestion();
			}
		});
		configs.add(question);
		_grid = new Grid<BeanModel>(new ListStore<BeanModel>(_loader), new ColumnModel(configs));
		_grid.setAutoExpandColumn("question");
		// With single selection, getSelectedFAQ yields at most one entry, and that entry is the
		// one edit, delete and the answer pane act on.
		_grid.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		_grid.getSelectionModel().addSelectionChangedListener(new SelectionChangedListener<BeanModel>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<BeanModel> se) {
				// Selecting a row shows its answer. Clearing the selection passes null, which
				// empties the pane.
				showAnswer(getSelectedFAQ());
			}
		});

		ToolBar toolbar = new ToolBar();
		toolbar.add(_searchField);
		toolbar.add(new Button(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				String keyword = _searchField.getValue();
				// Null, empty or all-blank input becomes null and removes the filter; otherwise
				// the text is trimmed, so "  vpn " is searched as "vpn". The list then reloads
				// from the first page.
				_keyword = keyword == null || keyword.trim().length() == 0 ? null : keyword.trim();
				loadFAQs();
			}
		}));
		toolbar.add(new Button(AppGlobal.getAppConstants().addFaq(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				// Passing null opens the dialog in add mode, with the add title.
				editFAQ(null);
			}
		}));
		toolbar.add(new Button(AppGlobal.getAppConstants().txtEdit(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				// The Edit button does nothing when no row is selected.
				if (getSelectedFAQ() != null)
					editFAQ(getSelectedFAQ());
			}
		}));
		toolbar.add(new Button(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				FAQ faq = getSelectedFAQ();
				// Confirmation is asked only when a row is selected. Declining leaves the entry
				// and the list as they are.
				if (faq != null && AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
					deleteFAQ(faq);
			}
		}));

		ContentPanel list = new ContentPanel(new FitLayout());
		list.setHeaderVisible(false);
		list.setTopComponent(toolbar);
		list.setBottomComponent(_pagingToolBar);
		list.add(_grid);
		add(list, new BorderLayoutData(LayoutRegion.CENTER));

		ContentPanel answer = new ContentPanel(new FitLayout());
		answer.setHeadingHtml(AppGlobal.getAppConstants().labelA());
		answer.setScrollMode(com.extjs.gxt.ui.client.Style.Scroll.AUTO);
		answer.add(_answer);
		// A size of 0.45 makes the answer pane take 45% of the height. Split lets the user drag
		// the border between the list and the answer.
		BorderLayoutData south = new BorderLayoutData(LayoutRegion.SOUTH, 0.45f);
		south.setSplit(true);
		add(answer, south);
	}

	/**
	 * The model's bean is cast to ModelFAQ, so a model wrapping any other bean type throws
	 * ClassCastException here.
	 */
	private static FAQ getFAQ(BeanModel model) {
		return ((ModelFAQ) model.getBean()).getFAQ();
	}

	private FAQ getSelectedFAQ() {
		BeanModel bm = _grid.getSelectionModel().getSelectedItem();
		// Returns null when no row is selected. The edit and delete buttons depend on that null
		// check.
		return bm == null ? null : getFAQ(bm);
	}

	private void showAnswer(FAQ faq) {
		// Both a null FAQ and a null answer clear the pane to the empty string. The answer is set
		// as HTML, so any markup it contains is rendered.
		_answer.setHtml(faq == null || faq.getAnswer() == null ? "" : faq.getAnswer());
	}

	/** Loads the first page of the FAQs (of the keyword searched last). */
	public void loadFAQs() {
		// The rows about to be replaced take the selection with them, so the answer of the old
		// selection is cleared first.
		showAnswer(null);
		// The load always starts at offset 0, so each search or reload begins on the first page.
		_loader.load(0, 20);
	}

	private void editFAQ(FAQ faq) {
		// The one-element array lets the panel's submitCallback, whose panel is built before the
		// dialog exists, reach the dialog once it is assigned below.
		final ConfirmDialog[] dialog = new ConfirmDialog[1];
		final AddFAQPanel panel = new AddFAQPanel(faq) {
			@Override
			protected void submitCallback() {
				// The dialog is closed only after the panel reports a finished submit, and then
				// the current page is reloaded so the saved entry shows.
				dialog[0].hide();
				_pagingToolBar.refresh();
			}
		};
		dialog[0] = new ConfirmDialog(panel, true) {
			@Override
			protected void doOk() {
				// OK only submits the panel. Closing is left to submitCallback, so the dialog
				// stays open if the submit does not finish.
				panel.doSubmit();
			}
		};
		dialog[0].setHeading(faq == null ? AppGlobal.getAppConstants().addFaq() : AppGlobal.getAppConstants().txtEdit());
		dialog[0].setWidth(600);
		dialog[0].show();
	}

	private void deleteFAQ(FAQ faq) {
		ServiceProvider.getInstance().getFAQService().deleteFAQ(faq.getID(), new AsyncCallback<String>() {
			public void onFailure(Throwable t) {
				AppGlobal.handleRequestException(t);
			}

			public void onSuccess(String result) {
				// Only the reply "succeed" counts as success: it clears the answer of the deleted
				// entry and reloads the page. Any other reply shows the delete-failed alert and
				// leaves the list unchanged.
				if ("succeed".equals(result)) {
					showAnswer(null);
					_pagingToolBar.refresh();
				} else {
					AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
				}
			}
		});
	}
}
