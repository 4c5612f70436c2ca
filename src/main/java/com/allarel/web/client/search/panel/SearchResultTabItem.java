/*
 * Shows, in a closable tab, a paged grid of inventory records of one style whose given property
 * equals a match value. The constructor sets up the tab, stores the three search terms and builds
 * the grid once. For each page, a paging loader calls the search service through an RPC proxy, an
 * InventoryObjectReader turns the reply into models for a ListStore, and GridFactory picks the
 * columns by style. loadData starts fetching by moving the toolbar to its first page.
 */
package com.allarel.web.client.search.panel;

import com.common.client.ui.UIUtils;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.ServiceProvider;
import com.allarel.web.client.search.InventoryObjectReader;
import com.allarel.web.client.search.tableview.GridFactory;
import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.data.BaseModel;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

public class SearchResultTabItem extends TabItem {

	/**
	 * Style key used by GridFactory, by the heading and by every RPC load; these string fields
	 * must be set before loadGrid runs.
	 */
	private String _currentStyle;
	private String _propertyField;
	private String _propertyValue;
	private PagingToolBar _pagingToolBar;

	/**
	 * The border layout lets loadGrid place its panel in the center region; the placeholder text
	 * stays only until loadGrid clears the tab.
	 */
	private void initTab(String tabTitle) {
		setLayout(new BorderLayout());
		setText(tabTitle);
		setClosable(true);
		setHeight(600);
		add(new Text("load from server..."));

	}

	public SearchResultTabItem(String currentStyle, final String componentProperty, final String matchValue,
			String tabTitle) {
		initTab(tabTitle);
		this._currentStyle = currentStyle;
		this._propertyField = componentProperty;
		this._propertyValue = matchValue;
		loadGrid(componentProperty, matchValue);
	}

	private void loadGrid(final String componentProperty, final String matchValue) {
		removeAll();
		BasePagingLoader loader = new BasePagingLoader(
				new RpcProxy<PagingLoadResult>() {
					@Override
					protected void load(Object loadConfig,
							AsyncCallback callback) {
						// The load config carries the toolbar's offset and limit, and the style is
						// read at each load rather than captured once.
						ServiceProvider.getInstance().getSearchService()
								.getAllInfoByComponentStyle((PagingLoadConfig) loadConfig, getCurrentStyle(SearchResultTabItem.this),
										componentProperty, matchValue, callback);
					}

				}, new InventoryObjectReader());

		ListStore<BaseModel> store = new ListStore<BaseModel>(loader);
		_pagingToolBar = new PagingToolBar(50);
		_pagingToolBar.bind(loader);
		UIUtils.setRefreshButtonText(_pagingToolBar);

		// Example: style "BIOS", field "version" and value "2" give "All " + the text for "bios" +
		// " with " + the lowercased text for "version" + " being 2"; a null style or field throws
		// here.
		String heading = "All " + AppGlobal.getString(_currentStyle.toLowerCase()) + " with "
				+ AppGlobal.getString(_propertyField.toLowerCase()).toLowerCase() + " being " + _propertyValue;

		BorderLayoutData centerData = new BorderLayoutData(LayoutRegion.CENTER);
		centerData.setMargins(new Margins(5, 10, 10, 10));
		// _currentStyle must be a key that makeGrid recognises, or grid is null on the next line.
		Grid<BaseModel> grid = GridFactory.makeGrid(_currentStyle, store);
		grid.setLoadMask(true);
		ContentPanel panel = new ContentPanel();
		panel.setLayout(new FitLayout());
		panel.setHeadingText(heading);
		panel.add((Widget) grid);
		panel.setBottomComponent(_pagingToolBar);
		add(panel, centerData);
		layout();
	}

	/**
	 * Works only after construction, which sets the toolbar; first() asks the loader for offset 0
	 * with the page size of 50.
	 */
	public void loadData() {
		_pagingToolBar.first();
	}

	static String getCurrentStyle(SearchResultTabItem s) {
		return s._currentStyle;
	}

}
